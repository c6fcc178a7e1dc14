package com.zenvidor.hongyan.android.function.mine.request;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves one profile field (nickname, job, signature, hobby, hide_give...) to the given update url.
 * An array value, such as the hobby ids, is sent comma-joined.
 */
public class UpdateUserRequest extends SecureRequest<JSONObject> {
    private final String key;
    private final String value;

    public UpdateUserRequest(String url, String key, String value, ResponseListener<JSONObject> listener) {
        super(url, listener);
        this.key = key;
        this.value = value;
    }

    public UpdateUserRequest(String url, String key, String[] values, ResponseListener<JSONObject> listener) {
        this(url, key, TextUtils.join(",", values), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
