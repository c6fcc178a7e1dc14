package com.zenvidor.hongyan.android.thirdparty.wechat;

/**
 * Receives the outcome of a WeChat authorization from WeChatCallbackDispatcher.
 */
public interface WeChatCallback {

    void onAuthCode(String code, String openId, String expiresIn, String accessToken, String refreshToken, String unionId);

    /**
     * errCode as WeChat reports it: -2 cancelled by the user, -4 denied.
     */
    void onAuthError(int errCode);
}
