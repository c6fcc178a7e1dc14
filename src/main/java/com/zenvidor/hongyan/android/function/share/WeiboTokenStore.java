/*
 * Saves a Weibo access token in private SharedPreferences. writeAccessToken() keeps only the token
 * string, and readAccessToken() builds an Oauth2AccessToken again from a Bundle holding that
 * string under the same key. Other fields of the token are not saved.
 */
package com.zenvidor.hongyan.android.function.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博网页授权得到的 token，供没有安装微博客户端时分享使用
 */
public class WeiboTokenStore {

    private static final String PREFS_NAME = "weibo_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_ACCESS_TOKEN, null);
        // A missing or empty stored value returns null instead of a token object.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ACCESS_TOKEN, token);
        return Oauth2AccessToken.parseAccessToken(bundle);
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null token leaves any stored token as it is, so this method cannot clear it.
        if (token == null) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so a read
        // soon after still sees the new token.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .apply();
    }
}
