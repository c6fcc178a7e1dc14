package com.zenvidor.hongyan.android.wxapi;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Asks WeChat to authorize the app for binding the account (as opposed to signing in).
 */
public class WechatAuthHelper {

    public interface AuthCallback {
        void onAuthSuccess(String state, String accessToken, String openId, String refreshToken);

        void onAuthFailure(int errorCode);
    }

    /**
     * Sends the request with state, which the result carries back. Returns whether WeChat took
     * it; when it did not, callback hears the failure at once.
     */
    public static boolean sendAuthRequest(String state, AuthCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        boolean accepted = sfApplication.wxApi.sendReq(req);
        if (!accepted && callback != null) {
            // -5: WeChat's code for a request it does not support.
            callback.onAuthFailure(-5);
        }
        return accepted;
    }
}
