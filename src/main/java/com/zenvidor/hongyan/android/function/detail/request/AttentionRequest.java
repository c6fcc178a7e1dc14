/*
 * Sends one follow toggle for the user id given to the constructor and reports the response data
 * as text.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注/取消关注：服务器按当前关系切换
 */
public class AttentionRequest extends SecureRequest<String> {

    private String targetId;

    public AttentionRequest(ResponseListener<String> listener, String targetId) {
        super(ApiUrls.apiUrl("attention"), listener);
        this.targetId = targetId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", targetId);
        return params;
    }

    @Override
    public String parseData(JSONObject data) throws JSONException, IllegalStateException {
        // A null data object gives an empty string, so the listener always receives a String.
        // Otherwise the JSON text is passed on without being inspected.
        return data == null ? "" : data.toString();
    }
}
