/*
 * Keeps a single registry of login platforms keyed by their names. init must run before
 * getInstance, which returns null until then, and register must run before a login so that the
 * lookup finds the platform. register attaches the Application to each platform before storing it.
 * Each login method looks up a fixed key, casts the result to the concrete platform and passes the
 * callback through; if the key is missing, it only logs.
 */
package com.zenvidor.hongyan.android.login;

import android.app.Application;
import android.content.Context;

import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.login.platform.LoginPlatform;
import com.zenvidor.hongyan.android.login.platform.LoginPlatform.LoginCallback;
import com.zenvidor.hongyan.android.thirdparty.qq.QQAccessLogin;
import com.zenvidor.hongyan.android.thirdparty.qq.QQAccessResult;
import com.zenvidor.hongyan.android.thirdparty.wechat.WeChatAccessLogin;
import com.zenvidor.hongyan.android.thirdparty.wechat.WxAccessResult;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    /**
     * Set only by init; calling init again replaces the manager and drops every registered
     * platform.
     */
    private static LoginManager instance;
    private Application application;
    private Map<String, LoginPlatform> platforms;


    private LoginManager(Application application) {
        this.application = application;
        this.platforms = new HashMap<>();
    }

    public static void init(Application application) {
        instance = new LoginManager(application);
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void register(LoginPlatform loginPlatform) {
        loginPlatform.attach(application);
        // Stored under the platform's own name, so registering a second platform with the same
        // name replaces the first, even though both have been attached.
        this.platforms.put(loginPlatform.getName(), loginPlatform);
    }

    private LoginPlatform findPlatform(String name) {
        // Yields null for any name that was never registered.
        if (platforms.containsKey(name)) {
            return platforms.get(name);
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public void loginWithQq(Context context, LoginCallback<QQAccessResult> loginCallback) {
        // Looked up under the fixed key "qq_access"; the cast below requires whatever is stored
        // there to be a QQAccessLogin.
        LoginPlatform<QQAccessResult> platform = findPlatform("qq_access");
        if (platform != null) {
            ((QQAccessLogin) platform).login(context, loginCallback);
        } else {
            // With no platform, the callback is never invoked, so the caller receives neither
            // success nor failure.
            Logger.log("no qq registered");
        }
    }

    @SuppressWarnings("unchecked")
    public void loginWithWeChat(Context context, LoginCallback<WxAccessResult> codeLoginCallback) {
        // Looked up under the fixed key "WeChat" and cast to WeChatAccessLogin.
        LoginPlatform platform = findPlatform("WeChat");
        if (platform != null) {
            ((WeChatAccessLogin) platform).login(context, codeLoginCallback);
        } else {
            Logger.log("no wechat registered");
        }
    }
}
