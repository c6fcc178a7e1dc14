/*
 * Drives the login page of the launch pager: plain buttons open the account login or registration
 * screens, while the WeChat and QQ icons run third-party authorization through LoginManager. An
 * authorization result is sent to the server "loginwithnum" endpoint with its openid; if the
 * server answers with the platform's specific error code, registration opens prefilled with
 * avatar, nickname and openid. After a successful server login the fragment connects RongIM with
 * the account's token. A rejected token triggers a token refresh and reconnect, and a successful
 * connect stores user info, marks the account logged in and opens MainActivity.
 */
package com.zenvidor.hongyan.android.function.slash;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.RongConnectionStatusListener;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.RefreshTokenRequest;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.request.BindAccountRequest;
import com.zenvidor.hongyan.android.function.account.login.UserLoginActivity;
import com.zenvidor.hongyan.android.function.account.register.QRegisterActivity;
import com.zenvidor.hongyan.android.login.LoginManager;
import com.zenvidor.hongyan.android.login.platform.LoginPlatform;
import com.zenvidor.hongyan.android.thirdparty.qq.QQAccessResult;
import com.zenvidor.hongyan.android.thirdparty.wechat.WxAccessResult;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

public class SplashFragmentLogin extends Fragment {
    private Button signButton, loginButton;
    private ImageView wxIcon, qqIcon;
    private ProgressBar progressBar;

    /**
     * The token-retry state lives for the fragment instance and is reset when a server login
     * succeeds, so each login attempt gets its own retries.
     */
    private boolean tokenIncorrect = false;
    private int retryCount = 0;
    /**
     * Holds the most recent server login request; a new tap on either icon replaces it.
     */
    private BindAccountRequest loginRequest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slash_login, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signButton = (Button) view.findViewById(R.id.btn_sign);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        wxIcon = (ImageView) view.findViewById(R.id.iv_wx);
        qqIcon = (ImageView) view.findViewById(R.id.iv_qq);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLoginActivity.start(getContext());
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRegisterActivity.start(SplashFragmentLogin.this.getContext());
            }
        });

        wxIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner shown here is hidden again by each failure path, by the server
                // result, and by the later RongIM callbacks.
                progressBar.setVisibility(View.VISIBLE);
                LoginManager.getInstance().loginWithWeChat(getContext(), new LoginPlatform.LoginCallback<WxAccessResult>() {
                    @Override
                    public void onSuccess(final WxAccessResult wxAccessResult) {
                        // Built without the two middle arguments; the WeChat openid is set on the
                        // request afterwards, before execute.
                        loginRequest = new BindAccountRequest(ApiUrls.apiUrl("loginwithnum"), null, null, new SecureRequest.ResponseListener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                progressBar.setVisibility(View.GONE);
                                // Resetting both fields before connecting gives this login attempt
                                // its own two token refreshes.
                                tokenIncorrect = false;
                                retryCount = 0;
                                connectRongIm();
                            }

                            @Override
                            public void onError(ErrorCollector error) {
                                progressBar.setVisibility(View.GONE);
                                // Error code 5 opens WeChat registration prefilled with the avatar
                                // URL, nickname and openid; any other code shows the server
                                // message.
                                if(error.getCode() == 5) {
                                    QRegisterActivity.startWithWechat(getContext(),wxAccessResult.getHeadimgurl(),wxAccessResult.getNickname(),wxAccessResult.getOpenid());
                                }else{
                                    ToastUtils.showToast(error.getMessage());
                                }
                            }
                        });
                        loginRequest.setWxOpenid(wxAccessResult.getOpenid());
                        loginRequest.execute();
                    }
                    @Override
                    public void onFailure(String msg) {
                        progressBar.setVisibility(View.GONE);
                        ToastUtils.showToast(msg);
                    }
                });
            }
        });
        qqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                LoginManager.getInstance().loginWithQq(getContext(), new LoginPlatform.LoginCallback<QQAccessResult>() {
                    @Override
                    public void onSuccess(final QQAccessResult qqAccessResult) {
                        // Same flow as the WeChat path, but the openid goes through setQqOpenid
                        // and registration is chosen on error code 4.
                        loginRequest = new BindAccountRequest(ApiUrls.apiUrl("loginwithnum"), null, null, new SecureRequest.ResponseListener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                progressBar.setVisibility(View.GONE);
                                tokenIncorrect = false;
                                retryCount = 0;
                                connectRongIm();
                            }
                            @Override
                            public void onError(ErrorCollector error) {
                                progressBar.setVisibility(View.GONE);
                                if(error.getCode() == 4) {
                                    // Uses the QQ figureurl_qq_1 image as the prefilled avatar.
                                    QRegisterActivity.startWithQQ(getContext(),qqAccessResult.getFigureurl_qq_1(),qqAccessResult.getNickname(),qqAccessResult.getOpenid());
                                }else{
                                    ToastUtils.showToast(error.getMessage());
                                }
                            }
                        });
                        loginRequest.setQqOpenid(qqAccessResult.getOpenid());
                        loginRequest.execute();
                    }
                    @Override
                    public void onFailure(String msg) {
                        progressBar.setVisibility(View.GONE);
                        ToastUtils.showToast(msg);
                    }
                });
            }
        });

    }

    private void connectRongIm() {
        // Reads whatever token is currently stored on the account; requestRongToken stores a
        // refreshed token before calling back here.
        String mToken = AccountManager.getInstance().getAccountInfo().getRong_token();
        // Logs only whether the token is empty, never its value.
        Logger.log("wll", "mToken========" + (TextUtils.isEmpty(mToken) ? "<empty>" : "<hidden>"));
        // The shared connectCallback is registered in RongListenerHolder and then read back from
        // it, so connect uses that same callback object.
        RongListenerHolder.setConnectCallback(connectCallback);
        RongIM.connect(mToken, RongListenerHolder.getConnectCallback());
    }

    /**
     * One callback object serves every connect and reconnect of this fragment, so the retry fields
     * persist across reconnects.
     */
    RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
        @Override
        public void onTokenIncorrect() {
            // A rejected token triggers a token refresh and a reconnect. That allows two refreshes
            // (retryCount 1 and 2); the third rejection hides the spinner and shows the failure
            // toast.
            tokenIncorrect = true;
            // Trace: first rejection makes retryCount 1 and refreshes, second makes it 2 and
            // refreshes, third makes it 3 and stops.
            retryCount++;
            if (retryCount <= 2) {
                requestRongToken();
            } else {
                // This branch posts its UI work to the main thread through
                // sfApplication.runOnMainThread.
                sfApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        ImageCropper.showToast(getString(R.string.user_login_failure));
                    }
                });

            }

        }

        @Override
        public void onSuccess(String s) {
            progressBar.setVisibility(View.GONE);
            // All account setup below runs only when RongIM returns an instance.
            if (RongIM.getInstance() != null) {
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getContext());
                String userId = AccountManager.getInstance().getAccountInfo().getUid();
                String nickName = AccountManager.getInstance().getAccountInfo().getNickname();
                String image = AccountManager.getInstance().getAccountInfo().getHeader();
                // The current user info, keyed by uid, is set only when both the avatar URL and
                // the nickname are non-empty.
                if (!TextUtils.isEmpty(image) && !TextUtils.isEmpty(nickName)) {
                    UserInfo userInfo = new UserInfo(userId, nickName, Uri.parse(image));
                    RongIM.getInstance().setCurrentUserInfo(userInfo);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }
                // Stores the uid under the "phone" key and an empty "password", then applies the
                // preferences.
                preferenceHelper.edit().putString("phone", userId);
                preferenceHelper.edit().putString("password", "");
                preferenceHelper.apply();

                RongIM.getInstance().setMessageAttachedUserInfo(false);// true的话，消息体将会附带用户实体，但是也会消耗流量
                if (RongIM.getInstance() != null) {
                    RongIM.setConnectionStatusListener(new RongConnectionStatusListener());
                }

                // Login state is set before MainActivity starts.
                AccountManager.getInstance().setLoginState(true);
                MainActivity.launch(getContext());
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            progressBar.setVisibility(View.GONE);
            // Without any token rejection in this attempt, every connect error shows the failure
            // toast. After a rejection, only an error while retryCount is exactly 2, the last
            // refresh, shows it.
            if (!tokenIncorrect) {
                ImageCropper.showToast(getString(R.string.user_login_failure));
            }
            if (retryCount == 2) {
                ImageCropper.showToast(getString(R.string.user_login_failure));
            }
        }
    };

    /**
     * Fetches a fresh RongIM token, saves it on the account and reconnects. On failure the
     * spinner is hidden, the login failure toast is shown and no further reconnect is tried.
     */
    private void requestRongToken() {
        RefreshTokenRequest tokenRequest = new RefreshTokenRequest(new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String result) {
                // The refreshed token is saved first because connectRongIm reads it back from the
                // account.
                AccountManager.getInstance().setRongToken(result);
                connectRongIm();
            }

            @Override
            public void onError(ErrorCollector error) {
                // A failed refresh ends the attempt here: no reconnect is made, so retryCount
                // stays where it was.
                progressBar.setVisibility(View.GONE);
                ImageCropper.showToast(getString(R.string.user_login_failure));
            }
        });
        tokenRequest.execute();
    }

}
