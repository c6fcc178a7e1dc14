/*
 * Fetches the user/indexroom endpoint through SecureRequest, with buildParams returning null. It
 * turns the "rooms" string of the response data into a list of RecommendRoomBean using Gson and a
 * TypeToken for the generic list type.
 */
package com.zenvidor.hongyan.android.function.recommend.room;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRoomRequest extends SecureRequest<List<RecommendRoomBean>> {
    public RecommendRoomRequest(SecureRequest.ResponseListener<List<RecommendRoomBean>> l) {
        super(ApiUrls.apiUrl("user/indexroom"), l);
    }

    @Override
    public List<RecommendRoomBean> parseData(JSONObject data) throws JSONException, IllegalStateException {
        String roomsJson = data.optString("rooms");
        // optString gives an empty string when "rooms" is absent, so a missing or empty value
        // yields an empty list instead of a Gson call.
        if (roomsJson != null && roomsJson.length() > 0) {
            return new Gson().fromJson(roomsJson, new TypeToken<List<RecommendRoomBean>>() {
            }.getType());
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
