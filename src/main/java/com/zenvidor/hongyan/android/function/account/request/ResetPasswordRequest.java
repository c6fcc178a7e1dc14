/*
 * Sends a mobile, a token and a new password to a caller-given URL and passes the reply JSONObject
 * back unchanged. getResetKey gives one of two resetpwd URLs that can serve as that url.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest extends SecureRequest {

    private String mobile;
    private String token3;
    private String newPassword;

    public ResetPasswordRequest(String url, String mobile, String token, String password,
                        ResponseListener<JSONObject> listener) {
        super(url, listener);
        this.mobile = mobile;
        this.token3 = token;
        this.newPassword = password;
    }

    @Override
    public Object parseData(JSONObject data) throws JSONException, IllegalStateException {
        handleResponse(data);
        return data;
    }

    public JSONObject handleResponse(JSONObject data) throws JSONException,
            IllegalStateException {
        return data;
    }

    public static String getResetKey(boolean isOldVCode) {
        // true selects the api resetpwd URL and false the beauty one; although named a key, the
        // value returned is a URL.
        return isOldVCode ? ApiUrls.apiUrl("resetpwd") : ApiUrls
                .beautyUrl("resetpwd");
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("token", token3);
        // The new password is encoded by CryptoUtils.encodePassword, while mobile and token go as
        // given, null included.
        params.put("newpassword", CryptoUtils.encodePassword(newPassword));
        return params;
    }

}
