/*
 * Logs in at the beauty login endpoint with a mobile and password, then updates account state from
 * the reply and remembers the mobile in preferences. Its result type is Void, so a successful
 * result carries no data.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends SecureRequest<Void> {

    private String mobile;
    private String password;

    public LoginRequest(String mobile, String password, ResponseListener<Void> listener) {
        super(ApiUrls.beautyUrl("login"), listener);
        this.mobile = mobile;
        this.password = password;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // Both values are always put, null included; the password goes through
        // CryptoUtils.encodePassword first.
        params.put("mobile", mobile);
        params.put("password", CryptoUtils.encodePassword(password));
        return params;
    }

    @Override
    public Void parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Uses updateFromBeautyResponse rather than the login-response update that
        // BindAccountRequest uses; the phone is saved only if this returns without throwing.
        AccountManager.getInstance().updateFromBeautyResponse(data);
        PreferenceHelper pm = PreferenceHelper.getInstance(sfApplication.getContext());
        pm.putString("phone", mobile);
        pm.save();
        // Nothing is returned, matching the Void type.
        return null;
    }
}
