/*
 * Logs in at a caller-given URL with a mobile, password and token, and returns the reply
 * JSONObject unchanged. Unlike LoginRequest, it leaves account state and preferences untouched.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenLoginRequest extends SecureRequest {

    private String mobile;
    private String password;
    private String token2;

    public TokenLoginRequest(String url, String mobile, String password, String token, ResponseListener<JSONObject> listener) {
        super(url, listener);
        this.mobile = mobile;
        this.password = password;
        this.token2 = token;
    }

    @Override
    public Object parseData(JSONObject data) throws JSONException, IllegalStateException {
        handleResponse(data);
        return data;
    }

    @Override
    public void put() {
        // Only delegates to super.put, so behaviour is that of the inherited method.
        super.put();
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // The password passes through CryptoUtils.encodePassword; mobile and token are put as
        // given, null included.
        params.put("password", CryptoUtils.encodePassword(password));
        params.put("token", token2);
        return params;
    }

    public JSONObject handleResponse(JSONObject data) throws JSONException,
            IllegalStateException {
        return data;
    }

}
