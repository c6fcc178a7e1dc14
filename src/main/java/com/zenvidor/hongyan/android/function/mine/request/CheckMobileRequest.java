package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks whether a phone number is already registered: success means it is, an error that it is
 * free.
 */
public class CheckMobileRequest extends SecureRequest<JSONObject> {
    private final String mobile;

    public CheckMobileRequest(String url, String mobile, ResponseListener<JSONObject> listener) {
        super(url, listener);
        this.mobile = mobile;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
