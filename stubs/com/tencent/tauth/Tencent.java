// Stand-in for the QQ Connect SDK (sign-in and share): not the vendor's code. There is no QQ app
// to hand a request to, so sign-in and share answer the listener's onError with
// ERROR_QQ_UNAVAILABLE, which the app shows and treats as a failed sign-in or share. Members the
// app calls under the SDK's short names: a(openId) sets the openid, b() gives the session token,
// c() tells whether the session holds a token and an openid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int ERROR_QQ_UNAVAILABLE = -6;
    private static final String UNAVAILABLE_MESSAGE = "QQ is not available";

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_UNAVAILABLE, UNAVAILABLE_MESSAGE, null));
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_UNAVAILABLE, UNAVAILABLE_MESSAGE, null));
    }

    /**
     * Routes a QQ activity result to listener; answers whether it was one. No QQ activity is ever
     * started here, so there is none to route.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void a(String openId) {
        this.openId = openId;
    }

    public QQToken b() {
        return new QQToken(appId, accessToken, openId);
    }

    public boolean c() {
        return accessToken != null && openId != null;
    }
}
