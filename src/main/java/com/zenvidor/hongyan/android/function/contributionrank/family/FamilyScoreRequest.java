/*
 * Fetches the family score ranking from the family/scoreranking endpoint, optionally limited to
 * one room, and turns the reply into a list of FamilyScore. The room id is set through the
 * chainable setRoomId before sending. buildParams then supplies it as "room_id", and parseData
 * reads the reply's "ranking" field.
 */
package com.zenvidor.hongyan.android.function.contributionrank.family;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyScoreRequest extends SecureRequest<List<FamilyScore>> {

    private String roomId;

    public FamilyScoreRequest(ResponseListener<List<FamilyScore>> listener) {
        super(ApiUrls.apiUrl("family/scoreranking"), listener);
    }

    public FamilyScoreRequest setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    @Override
    public Map<String, String> buildParams() {
        // Returns null rather than an empty map when no room id was set.
        Map<String, String> map = null;
        if (roomId != null) {
            map = new HashMap<>();
            map.put("room_id", roomId + "");
        }
        return map;
    }

    @Override
    public List<FamilyScore> parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        String ranking = jsonObject.optString("ranking");
        // The anonymous TypeToken subclass keeps the generic List<FamilyScore> type, so Gson
        // builds FamilyScore elements and not plain maps.
        return new Gson().fromJson(ranking, new TypeToken<List<FamilyScore>>() {}.getType());
    }
}
