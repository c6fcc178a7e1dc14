/*
 * Runs WeChat sign-in: login sends a SendAuth request through the shared WeChat API, and the reply
 * comes back later through WeChatCallbackDispatcher, which onAttached points at this object.
 * onAuthCode then fetches the user profile with GetWxUserInfoRequest and delivers a WxAccessResult
 * holding the tokens and profile fields. onAuthError maps the SDK error code to a message. The
 * caller's callback is held in a SoftReference and cleared after one delivery, so each login
 * reports at most once.
 */
package com.zenvidor.hongyan.android.thirdparty.wechat;

import android.content.Context;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.login.platform.LoginPlatform;
import com.zenvidor.hongyan.android.login.platform.LoginPlatform.LoginCallback;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.wxapi.GetWxUserInfoRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.lang.ref.SoftReference;

public class WeChatAccessLogin extends LoginPlatform<WxAccessResult> implements WeChatCallback {

    /**
     * A SoftReference lets the garbage collector drop the callback under memory pressure, after
     * which every later result is silently ignored.
     */
    private SoftReference<LoginCallback<WxAccessResult>> authCallbackRef;

    @Override
    public void onAttached() {
        // Registration is static and the last writer wins, so the most recently attached instance
        // receives all WeChat replies.
        WeChatCallbackDispatcher.setWechatCallback(this);
    }

    public void login(Context context, LoginCallback<WxAccessResult> callback) {
        this.authCallbackRef = new SoftReference<>(callback);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        // A false return is taken to mean WeChat is not installed and fails at once; true only
        // means the request was handed off, and the outcome arrives through onAuthCode or
        // onAuthError.
        boolean accepted = sfApplication.wxApi.sendReq(req);
        if (!accepted) {
            callback.onFailure(application.getString(R.string.wechat_not_installed));
        }
    }

    @Override
    public void onAuthCode(String code, final String openId, final String expiresIn, final String access_token,
                           final String refresh_token, final String unionId) {
        // With no login in progress, or a callback already collected, the reply is ignored and no
        // profile request is made.
        if (authCallbackRef != null && authCallbackRef.get() != null) {
            new GetWxUserInfoRequest(openId, access_token,
                    new SecureRequest.ResponseListener<GetWxUserInfoRequest.WXUserInfo>() {
                        // The result is built from the token fields when the listener is created;
                        // the profile callback fills in the rest.
                        WxAccessResult result = WxAccessResult.obtain(access_token, expiresIn, refresh_token, openId, unionId);

                        @Override
                        public void onSuccess(GetWxUserInfoRequest.WXUserInfo data) {
                            result.setNickname(data.getNickname());
                            result.setCity(data.getCity());
                            result.setCountry(data.getCountry());
                            result.setHeadimgurl(data.getHeadimgurl());
                            result.setPrivilege(data.getPrivilege());
                            result.setSex(data.getSex());
                            result.setProvince(data.getProvince());
                            if (authCallbackRef.get() != null) {
                                authCallbackRef.get().onSuccess(result);
                                // Clearing after delivery turns any later reply for the same login
                                // into a no-op.
                                authCallbackRef.clear();
                            }
                        }

                        @Override
                        public void onError(ErrorCollector error) {
                            if (authCallbackRef.get() != null) {
                                authCallbackRef.get().onFailure(error.getMessage());
                                authCallbackRef.clear();
                            }
                        }
                    }).post();
        }
    }

    @Override
    public void onAuthError(int errCode) {
        if (authCallbackRef != null) {
            String error = "";
            // Codes other than the two handled ones leave the failure message empty.
            switch (errCode) {
                case -4: // 用户拒绝授权
                    error = application.getString(R.string.auth_denied);
                    break;
                case -2: // 用户取消
                    error = application.getString(R.string.user_cancel);
                    break;
            }
            if (authCallbackRef.get() != null) {
                authCallbackRef.get().onFailure(error);
                authCallbackRef.clear();
            }
        }
    }

    @Override
    public String getName() {
        return "WeChat";
    }
}
