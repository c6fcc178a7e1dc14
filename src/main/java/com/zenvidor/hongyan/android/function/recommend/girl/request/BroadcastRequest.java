/*
 * Posts a request without parameters to the broadcast endpoint and turns the response's list array
 * into BroadcastMsg objects with Gson; HeadlineLoader builds on it.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BroadcastMsg;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播消息列表
 */
public class BroadcastRequest extends SecureRequest<List<BroadcastMsg>> {

    public BroadcastRequest(ResponseListener<List<BroadcastMsg>> listener) {
        super(ApiUrls.apiUrl("broadcast"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public List<BroadcastMsg> parseData(JSONObject data) throws JSONException, IllegalStateException {
        JSONArray list = data.optJSONArray("list");
        if (list == null) {
            // A missing list array gives an empty list rather than null, so listeners need no null
            // check.
            return new ArrayList<>();
        }
        // The TypeToken keeps the generic element type that Gson would otherwise lose.
        return new Gson().fromJson(list.toString(), new TypeToken<List<BroadcastMsg>>() {
        }.getType());
    }
}
