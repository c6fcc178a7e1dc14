/*
 * Builds parameters from a mobile, password, a qq or wx openid and optional tokens, then on reply
 * updates the account from a login response and saves the mobile in preferences. The caller passes
 * URL, mobile and password, may chain the setters, and buildParams supplies the body while
 * parseData handles the reply.
 */
package com.zenvidor.hongyan.android.function.account.request;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountRequest extends SecureRequest {

    /**
     * mobile and password come from the constructor; either may be null and is then left out of
     * the parameters.
     */
    private String mobile;
    private String password;
    private String qqOpenid;
    private String wxOpenid;
    private String oppoToken;
    private String ssoid;

    private String jgToken;

    private String verifyMobile;
    private String verifyCode;

    public BindAccountRequest(String url, String mobile, String password, ResponseListener<JSONObject> listener) {
        super(url, listener);
        this.mobile = mobile;
        this.password = password;
        // updateToken is called once here at construction, before any parameters are built.
        updateToken();
    }

    @Override
    public Object parseData(JSONObject data) throws JSONException, IllegalStateException {
        // handleResponse updates shared account state, and the same JSONObject comes back
        // unchanged as the parsed result.
        handleResponse(data);
        return data;
    }

    public BindAccountRequest setJgToken(String token) {
        this.jgToken = token;
        return this;
    }

    /**
     * The qq and wx openids exclude each other: each setter clears the other, so the last one
     * called wins and at most one openid is sent.
     */
    public BindAccountRequest setQqOpenid(String qqOpenid) {
        this.qqOpenid = qqOpenid;
        this.wxOpenid = null;
        return this;
    }

    public BindAccountRequest setWxOpenid(String wxOpenid) {
        this.wxOpenid = wxOpenid;
        this.qqOpenid = null;
        return this;
    }

    /**
     * The verification pair is stored apart from the constructor's mobile.
     */
    public BindAccountRequest setVerifyParams(String mobile, String code) {
        this.verifyMobile = mobile;
        this.verifyCode = code;
        return this;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        if (mobile != null) {
            params.put("mobile", mobile);
        }
        if (password != null) {
            // The password is only sent after CryptoUtils.encodePassword transforms it.
            params.put("password", CryptoUtils.encodePassword(password));
        }
        if (qqOpenid != null) {
            params.put("qq_openid", qqOpenid);
        }
        if (wxOpenid != null) {
            params.put("wx_openid", wxOpenid);
        }
        if (oppoToken != null) {
            params.put("oppo_token", oppoToken);
        }
        if (ssoid != null) {
            params.put("ssoid", ssoid);
        }
        // jg token, verifyMobile and verifyCode are skipped when null or empty, while the fields
        // above are skipped only when null, so an empty mobile is still sent.
        if (!TextUtils.isEmpty(jgToken)) {
            params.put("jg_tk", jgToken);
        }

        // Put after mobile, so a non-empty verifyMobile overwrites the "mobile" key: with mobile
        // "a" and verifyMobile "b" the body holds mobile=b.
        if (!TextUtils.isEmpty(verifyMobile)) {
            params.put("mobile", verifyMobile);
        }
        if (!TextUtils.isEmpty(verifyCode)) {
            params.put("vcode", verifyCode);
        }
        return params;
    }

    /**
     * Updates AccountManager from the reply first, then saves the constructor's mobile, not
     * verifyMobile, as "phone"; if the update throws, the phone is not saved.
     */
    public JSONObject handleResponse(JSONObject data) throws JSONException, IllegalStateException {
        AccountManager.getInstance().updateFromLoginResponse(data);
        PreferenceHelper pm = PreferenceHelper.getInstance(sfApplication.getContext());
        pm.putString("phone", mobile);
        pm.save();
        return data;
    }
}
