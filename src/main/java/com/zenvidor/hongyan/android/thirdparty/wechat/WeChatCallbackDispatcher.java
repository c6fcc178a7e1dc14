/*
 * Forwards WeChat authorization replies to one registered WeChatCallback kept in a static field;
 * setWechatCallback replaces any earlier one, and replies that arrive while none is registered are
 * dropped without notice.
 */
package com.zenvidor.hongyan.android.thirdparty.wechat;

public class WeChatCallbackDispatcher {

    private static WeChatCallback wechatCallback;

    public static void setWechatCallback(WeChatCallback cb) {
        wechatCallback = cb;
    }

    public static void dispatchAuthCode(String code, String openId, String expiresIn, String accessToken, String refreshToken,
                                        String unionId) {
        if (wechatCallback != null) {
            wechatCallback.onAuthCode(code, openId, expiresIn, accessToken, refreshToken, unionId);
        }
    }

    public static void dispatchAuthError(int errCode) {
        if (wechatCallback != null) {
            wechatCallback.onAuthError(errCode);
        }
    }

}
