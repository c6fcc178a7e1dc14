/*
 * Builds a registration request for the user reg endpoint from profile fields given to the
 * constructor, plus an optional openid, access token, jg token and verification pair set by
 * chained setters. buildParams clears the current account, assembles the fields, runs the whole
 * map through encryptParams and then calls updateToken, so building parameters changes shared
 * account state. The reply JSONObject is returned unchanged.
 */
package com.zenvidor.hongyan.android.function.account.request;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.crypto.codec.CryptoUtil;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends SecureRequest {

    private String mobile;
    private String nickname;
    private String birthday;
    private String city;
    private String password;
    private String header;
    private String inviteCode;
    /**
     * accessToken is tied to the openid setters: setQqOpenid and setWxOpenid both clear it, so
     * setAccessToken must come after the openid setter to take effect.
     */
    private String accessToken;

    private String qqOpenid;
    private String wxOpenid;
    private String jgToken;

    private String verifyMobile;
    private String verifyCode;

    public RegisterRequest(String mobile, String nickname, String birthday, String city,
                           String password, String header, String inviteCode, ResponseListener<JSONObject> listener) {
        super(ApiUrls.userUrl("reg"), listener);
        this.mobile = mobile;
        this.nickname = nickname;
        this.birthday = birthday;
        this.city = city;
        this.password = password;
        this.header = header;
        this.inviteCode = inviteCode;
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

    public RegisterRequest setJgToken(String token) {
        this.jgToken = token;
        return this;
    }

    /**
     * Setting a qq openid drops any wx openid and access token; setQqOpenid then
     * setAccessToken("t") sends both, while the reverse order sends no access token.
     */
    public RegisterRequest setQqOpenid(String qqOpenid) {
        this.qqOpenid = qqOpenid;
        this.wxOpenid = null;
        this.accessToken = null;
        return this;
    }

    public RegisterRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public RegisterRequest setWxOpenid(String wxOpenid) {
        this.wxOpenid = wxOpenid;
        this.qqOpenid = null;
        this.accessToken = null;
        return this;
    }

    /**
     * verifyMobile is the only way a "mobile" key enters the body; the constructor's mobile goes
     * into "csrf" instead.
     */
    public RegisterRequest setVerifyParams(String mobile, String code) {
        this.verifyMobile = mobile;
        this.verifyCode = code;
        return this;
    }

    @Override
    public Map<String, String> buildParams() {
        // Runs first, on every call to buildParams, so the account is cleared even if the request
        // later fails.
        AccountManager.getInstance().clearAccount();
        Map<String, String> params = new HashMap<>();
        // The constructor's mobile is encrypted by CryptoUtil.encrypt with a fixed key string and
        // sent as "csrf"; it is not put in plain form.
        params.put("csrf", CryptoUtil.encrypt(mobile, "CSRF_KEY_PLACEHOLDER"));
        params.put("nickname", nickname);
        params.put("birthday", birthday);
        params.put("city", city);
        // Unlike the bind and login requests, the password is put as given, with no encodePassword
        // step; encryptParams later covers the whole map.
        params.put("password", password);
        // header and inviteCode are skipped when empty. nickname, birthday, city and password are
        // always put, even when null.
        if (!TextUtils.isEmpty(header)) {
            params.put("header", header);
        }
        if (!TextUtils.isEmpty(inviteCode)) {
            params.put("invite_code", inviteCode);
        }
        if (accessToken != null) {
            params.put("mAccessToken", accessToken);
        }
        if (qqOpenid != null) {
            params.put("qq_openid", qqOpenid);
        }
        if (wxOpenid != null) {
            params.put("wx_openid", wxOpenid);
        }
        if (!TextUtils.isEmpty(jgToken)) {
            params.put("jg_tk", jgToken);
        }

        if (!TextUtils.isEmpty(verifyMobile)) {
            params.put("mobile", verifyMobile);
        }
        if (!TextUtils.isEmpty(verifyCode)) {
            params.put("vcode", verifyCode);
        }
        // Encryption runs once every key is in place, so keys added after this step would not pass
        // through encryptParams.
        params = encryptParams(params);
        // updateToken runs here at the end of building, whereas BindAccountRequest calls it in its
        // constructor.
        updateToken();
        return params;
    }
    
}
