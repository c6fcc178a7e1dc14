/*
 * Fetches a user's live streams from user/livematch, sending only target_uid. parseData picks the
 * "list" array out of the data object and turns it into LiveMatchBean objects with Gson.
 */
package com.zenvidor.hongyan.android.function.voip.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.live.bean.LiveMatchBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live streams of a calling user, shown behind the ringing screen. data.list holds them.
 */
public class LiveMatchRequest extends SecureRequest<List<LiveMatchBean>> {
    private String targetUid;

    public LiveMatchRequest(ResponseListener<List<LiveMatchBean>> listener, String targetUid) {
        super(ApiUrls.apiUrl("user/livematch"), listener);
        this.targetUid = targetUid;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("target_uid", targetUid);
        return params;
    }

    @Override
    public List<LiveMatchBean> parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        JSONArray list = dataObj.optJSONArray("list");
        // optJSONArray returns null both when "list" is missing and when it is not an array.
        // Either way the listener gets an empty list, never null.
        if (list == null) {
            return new ArrayList<>();
        }
        // The TypeToken carries the element type, which the erased List class alone cannot give
        // Gson; without it the elements would not come back as LiveMatchBean.
        return new Gson().fromJson(list.toString(), new TypeToken<List<LiveMatchBean>>() {
        }.getType());
    }
}
