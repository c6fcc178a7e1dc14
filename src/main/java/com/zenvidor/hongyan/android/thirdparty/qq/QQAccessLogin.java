/*
 * Runs a QQ sign-in through the Tencent SDK and turns it into a QQAccessResult holding the token,
 * expiry, openid, nickname and avatar URL. onAttached creates the SDK instance, so it has to run
 * before login. login starts authorization with a QQAuthListener, which parses the token reply,
 * hands it to the SDK and asks for the user profile through a nested QQUserInfoListener. The
 * caller's LoginCallback gets onSuccess, or onFailure on cancel, SDK error or bad JSON. The
 * pending listener is kept in a static field, exposed by getTencentInstance and cleared when a
 * terminal callback reports.
 */
package com.zenvidor.hongyan.android.thirdparty.qq;

import android.app.Activity;
import android.content.Context;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.login.platform.LoginPlatform;
import com.zenvidor.hongyan.android.login.platform.LoginPlatform.LoginCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.qq.connect.QQUserInfoLoader;

public class QQAccessLogin extends LoginPlatform<QQAccessResult> {

    /**
     * Static, so at most one authorization listener is pending per process; each doLogin replaces
     * it, and clearPendingListener sets it back to null after a result is reported.
     */
    private static IUiListener tencentInstance = null;

    Tencent authApi;

    final void clearPendingListener() {
        tencentInstance = null;
    }

    public static IUiListener getTencentInstance() {
        return tencentInstance;
    }


    /**
     * The context is cast to Activity, so callers must pass an Activity; anything else throws
     * ClassCastException before the SDK is called.
     */
    public void login(Context context, LoginCallback<QQAccessResult> callback) {
        this.doLogin((Activity) context, callback);

    }

    @Override
    public void onAttached() {
        // authApi is assigned only here, so a login before attachment would use a null SDK
        // instance.
        authApi = Tencent.createInstance(AppConstants.qqAppId, application);
    }

    private void doLogin(Activity activity, final LoginCallback<QQAccessResult> callback) {
        // The listener is stored before the SDK call, so getTencentInstance already returns it
        // while authorization is running.
        tencentInstance = new QQAuthListener(this, callback, activity);
        authApi.login(activity, "all", tencentInstance);
    }

    @Override
    public String getName() {
        return "qq_access";
    }

    class QQAuthListener implements IUiListener {

        private final Activity activity;
        private final LoginCallback<QQAccessResult> callback;
        private final QQAccessLogin outer;

        QQAuthListener(QQAccessLogin outerInstance, LoginCallback<QQAccessResult> callback, Activity activity) {
            this.outer = outerInstance;
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void onComplete(Object response) {
            // A null reply is reported with the same user-cancel message as onCancel.
            if (null == response) {
                callback.onFailure(activity.getString(R.string.user_cancel));
                outer.clearPendingListener();
            } else {
                JSONObject jsonResponse = (JSONObject) response;
                try {
                    // getString throws JSONException when a key is missing, so a reply lacking any
                    // of access_token, expires_in or openid ends in the json-exception failure
                    // below.
                    String access_token = jsonResponse.getString("access_token");
                    String expires_in = jsonResponse.getString("expires_in");
                    String openid = jsonResponse.getString("openid");
                    QQAccessResult result = new QQAccessResult();
                    result.setAccess_token(access_token);
                    result.setExpires_in(expires_in);
                    result.setOpenid(openid);
                    // The token and expiry go to the SDK instance before the profile request, and
                    // the same strings stay in result so the final success carries them.
                    outer.authApi.setAccessToken(access_token, expires_in);
                    outer.authApi.a(openid);
                    boolean ready = outer.authApi.c();
                    if (ready) {
                        // The profile listener receives this listener, for its callback and
                        // activity, and the partly filled result, which it completes.
                        QQUserInfoLoader info = new QQUserInfoLoader(activity, outer.authApi.b());
                        info.load(new QQUserInfoListener(this, result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(activity.getString(R.string.str_json_exception));
                    outer.clearPendingListener();
                }
            }
        }

        @Override
        public void onCancel() {
            callback.onFailure(activity.getString(R.string.user_cancel));
            outer.clearPendingListener();
        }

        @Override
        public void onError(UiError error) {
            callback.onFailure(error.b);
            outer.clearPendingListener();
        }


        class QQUserInfoListener implements IUiListener {
            final QQAuthListener authListener;
            final QQAccessResult accessResult;

            QQUserInfoListener(QQAuthListener authListener, QQAccessResult result) {
                this.authListener = authListener;
                this.accessResult = result;
            }

            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                String nickname = null;
                String figureurl_qq = null;
                try {
                    // nickname is optional and stays null when the key is absent.
                    if (json.has("nickname")) {
                        nickname = json.getString("nickname");
                    }
                    // figureurl_qq_2 is preferred; without it figureurl_qq_1 is read, and if that
                    // is missing too, getString throws and the login fails with the json-exception
                    // message.
                    if (json.has("figureurl_qq_2")) {
                        figureurl_qq = json.getString("figureurl_qq_2");
                    } else {
                        figureurl_qq = json.getString("figureurl_qq_1");
                    }
                    accessResult.setNickname(nickname);
                    // Whichever key supplied the URL, it is stored through setFigureurl_qq_1.
                    accessResult.setFigureurl_qq_1(figureurl_qq);
                    // Success is reported first, and only then is the static listener cleared.
                    authListener.callback.onSuccess(accessResult);
                    authListener.outer.clearPendingListener();
                } catch (JSONException e) {
                    e.printStackTrace();
                    authListener.callback.onFailure(authListener.activity.getString(R.string.str_json_exception));
                    authListener.outer.clearPendingListener();
                }
            }

            @Override
            public void onCancel() {
                authListener.callback.onFailure(authListener.activity.getString(R.string.user_cancel));
                authListener.outer.clearPendingListener();
            }

            @Override
            public void onError(UiError error) {
                authListener.callback.onFailure(error.b);
                authListener.outer.clearPendingListener();
            }
        }
    }

}
