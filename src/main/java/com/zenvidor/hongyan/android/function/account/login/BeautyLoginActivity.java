/*
 * Runs a phone-and-password login screen that signs the user in with LoginRequest and then
 * connects to the RongIM chat service before opening BeautyMainActivity. Two text watchers keep
 * the login button enabled only for valid input. A successful request calls onLoginSuccess, which
 * shows the loading layout and connects with the stored chat token through connectCallback. That
 * callback refreshes a rejected token and reconnects. On a successful connect it publishes the
 * chat profile, marks the account logged in and starts the main screen. loginFailCount,
 * tokenRetryCount and tokenIncorrect carry state between these asynchronous steps.
 */
package com.zenvidor.hongyan.android.function.account.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.BeautyMainActivity;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.application.RongConnectionStatusListener;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.RefreshTokenRequest;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.request.LoginRequest;
import com.zenvidor.hongyan.android.function.account.password.FindPasswordActivity;
import com.zenvidor.hongyan.android.function.mine.joinhongyan.JoinHongyanActivity;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * The activity is the click listener for the tappable views and the focus listener for both
 * fields, so each handler dispatches on the view id.
 */
public class BeautyLoginActivity extends IActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Counts login requests that failed in a row. A success sets it back to 0, and once it reaches
     * 5 the next click shows the recovery dialog instead of sending a request.
     */
    private int loginFailCount = 0;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private ImageView typeImage;
    private Button loginButton;
    private TextView forgetPasswordText;
    private TextView gotoRegisterText;
    private RelativeLayout wrongDialog;
    private Button findPasswordButton;
    private RelativeLayout loadingLayout;
    private TextView privacyPolicyText;
    private TextView serviceText;
    private PreferenceHelper prefs;
    private ImageView clearAccountIcon;
    private ImageView clearPasswordIcon;
    /**
     * Counts rejected chat tokens in the current attempt: counts 1 and 2 each lead to a token
     * refresh, and 3 ends the attempt.
     */
    private int tokenRetryCount = 0;
    /**
     * Once set, this stays true until the next login click that reaches the network. It stops
     * onError from showing the generic failure toast.
     */
    private boolean tokenIncorrect = false;

    /**
     * Read from the "phone" preference and prefilled into the phone field.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_beauty);
        // The activity is registered with ActivityStack only when the starting intent carries
        // isConnectionStatus set to true.
        if (getIntent().getBooleanExtra("isConnectionStatus", false)) {
            ActivityStack.getInstance().addActivity(this);
        }

        prefs = PreferenceHelper.getInstance(this);
        initView();
        // The text is set after initView has added the watchers, so the phone watcher runs and the
        // clear icon and button state match the prefilled number.
        phone = prefs.getString("phone", "");
        phoneEdit.setText(phone);
    }

    private void initView() {
        phoneEdit = (EditText) findViewById(R.id.edit_login_phone_number);
        passwordEdit = (EditText) findViewById(R.id.edit_login_password);
        typeImage = (ImageView) findViewById(R.id.type_image);
        loginButton = (Button) findViewById(R.id.btn_login);
        forgetPasswordText = (TextView) findViewById(R.id.tv_login_forget_password);
        gotoRegisterText = (TextView) findViewById(R.id.tv_login_goto_register);
        wrongDialog = (RelativeLayout) findViewById(R.id.layout_wrong_dialog);
        findPasswordButton = (Button) findViewById(R.id.btn_dialog_find_password);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadding_rl);
        privacyPolicyText = (TextView) findViewById(R.id.privacy_policy_tv);
        serviceText = (TextView) findViewById(R.id.convention_service_tv);
        clearAccountIcon = (ImageView) findViewById(R.id.iv_clear_account);
        // Drawable alpha runs from 0 to 255, so 100 draws each clear icon's background dimmed.
        clearAccountIcon.getBackground().setAlpha(100);
        clearPasswordIcon = (ImageView) findViewById(R.id.iv_clear_password);
        clearPasswordIcon.getBackground().setAlpha(100);

        bindListeners();
    }

    /**
     * One handler is used for every connect attempt. showLoadingDialog stores it in
     * RongListenerHolder before each connect, so a reconnect after a token refresh updates the
     * same counters.
     */
    RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
        @Override
        public void onTokenIncorrect() {
            //token过期
            tokenIncorrect = true;
            tokenRetryCount++;
            // The first and second bad token each trigger a refresh and reconnect. The third gives
            // up, hides the loading layout and shows the failure.
            if (tokenRetryCount <= 2) {
                refreshRongToken();
            } else {
                // showLoginError changes views, so the final failure is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoginError(getString(R.string.user_login_failure));
                    }
                });
            }
        }

        @Override
        public void onSuccess(String userid) {
            // Loading is hidden first, so it is gone even when RongIM has no instance and no
            // navigation follows.
            loadingLayout.setVisibility(View.GONE);
            if (null != RongIM.getInstance()) {
                String uid = AccountManager.getInstance().getUser().getUid();
                String nick = AccountManager.getInstance().getUser().getNickname();
                String headerUrl = AccountManager.getInstance().getUser().getHeader();
                //设置当前用户信息
                if (!TextUtils.isEmpty(headerUrl) && !TextUtils.isEmpty(nick)) {
                    UserInfo userInfo = new UserInfo(uid, nick, Uri.parse(headerUrl));
                    RongIM.getInstance().setCurrentUserInfo(userInfo);
                    //刷新用户缓存数据
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }
                //设置聊天会话界面要显示的用户信息
                RongIM.getInstance().setMessageAttachedUserInfo(false);
                //建立与服务器直接的连接的状态监听器
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().setConnectionStatusListener(new RongConnectionStatusListener());
                }
                // The account is marked logged in only after the chat connection succeeds, not
                // when the login request returns. clearActivityStack is then called before the
                // main screen starts.
                AccountManager.getInstance().setLoggedIn(true);
                clearActivityStack();
                BeautyMainActivity.start(BeautyLoginActivity.this);
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode e) {
            loadingLayout.setVisibility(View.GONE);
            // With no rejected token the first check shows the toast. After two rejected tokens
            // tokenIncorrect is true, so only the second check fires. After exactly one rejected
            // token, nothing is shown here.
            if (!tokenIncorrect) {
                ImageCropper.showToast(getString(R.string.user_login_failure));
            }
            if (tokenRetryCount == 2) {
                ImageCropper.showToast(getString(R.string.user_login_failure));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts the chat connection rather than showing a dialog. The token is read from
     * AccountManager on every call, so after refreshRongToken stores a new token the retry uses
     * it. The log records only whether a token is present.
     */
    private void showLoadingDialog() {
        String mToken = AccountManager.getInstance().getUser().getRong_token();
        Logger.debug("login", "mToken loaded: " + !TextUtils.isEmpty(mToken));
        RongListenerHolder.setConnectCallback(connectCallback);
        RongIM.connect(mToken, RongListenerHolder.getConnectCallback());
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        gotoRegisterText.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        clearAccountIcon.setOnClickListener(this);
        clearPasswordIcon.setOnClickListener(this);
        typeImage.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        serviceText.setOnClickListener(this);

        // The button starts disabled. The watchers below enable it once updateLoginButton accepts
        // the input.
        loginButton.setEnabled(false);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    clearAccountIcon.setVisibility(View.GONE);
                }
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                }
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns without connecting if the activity is finishing. Otherwise the loading layout stays
     * up until connectCallback or the token refresh reports a result.
     */
    private void onLoginSuccess() {
        if (isFinishing()) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        showLoadingDialog();
    }

    /**
     * On success the new token is stored and the connect is retried. On error the loading layout
     * is hidden and the failure message shown.
     */
    private void refreshRongToken() {
        new RefreshTokenRequest(new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String token) {
                AccountManager.getInstance().setRongToken(token);
                showLoadingDialog();
            }

            @Override
            public void onError(ErrorCollector error) {
                showLoginError(getString(R.string.user_login_failure));
            }
        }).put();
    }

    /**
     * Enables login when the phone field is non-empty and the password has 6 to 20 characters. For
     * example, a 5-character password keeps it disabled, 6 enables it and 21 disables it again.
     */
    private void updateLoginButton() {

        if (phoneEdit.getText().length() > 0
                && passwordEdit.getText().length() >= 6
                && passwordEdit.getText().length() <= 20) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the recovery dialog if it is shown, and leaves the screen only when it
        // is not.
        if (wrongDialog.getVisibility() == View.VISIBLE) {
            wrongDialog.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (NetworkUtils2.isNetworkConnected(this)) {
                    // after five failed attempts offer password recovery instead of another try
                    if (loginFailCount == 5) {
                        loginFailCount = 0;
                        wrongDialog.setVisibility(View.VISIBLE);
                    } else {
                        // Loading is shown and the button disabled, so another tap cannot send a
                        // second request while this one runs.
                        loadingLayout.setVisibility(View.VISIBLE);
                        loginButton.setEnabled(false);
                        new LoginRequest(phoneEdit.getText().toString(), passwordEdit.getText().toString(), new SecureRequest.ResponseListener<Void>() {

                            @Override
                            public void onSuccess(Void result) {
                                loginFailCount = 0;
                                // This re-enables the button that was disabled when the request
                                // was sent.
                                updateLoginButton();
                                onLoginSuccess();
                            }

                            @Override
                            public void onError(ErrorCollector error) {
                                // Example: after five failures in a row the count is 5, so the
                                // sixth click opens the recovery dialog and resets the count to 0
                                // without sending anything.
                                loginFailCount++;
                                updateLoginButton();
                                showLoginError(error.getMessage());
                            }
                        }).put();
                    }
                } else {
                    ImageCropper.showToast(getString(R.string.network_unconnected));
                    return;
                }
                // This runs on any click made with a network connection, including the one that
                // only shows the dialog, so each new attempt starts with two fresh refreshes. The
                // offline branch returns above and skips it.
                tokenRetryCount = 0;
                tokenIncorrect = false;
                break;
            case R.id.tv_login_forget_password:
                FindPasswordActivity.start(this,false);
                break;
            case R.id.tv_login_goto_register:
                JoinHongyanActivity.start(this);
                break;
            case R.id.btn_dialog_find_password:
                wrongDialog.setVisibility(View.GONE);
                FindPasswordActivity.start(this,false);
                break;
            case R.id.layout_wrong_dialog:
                if (wrongDialog.getVisibility() == View.VISIBLE)
                    wrongDialog.setVisibility(View.GONE);
                break;
            case R.id.iv_clear_account:
                phoneEdit.setText("");
                break;
            case R.id.iv_clear_password:
                passwordEdit.setText("");
                break;
            // Switches to LoginActivity, which offers the reverse switch from the same image.
            case R.id.type_image:
                LoginActivity.start(this);
                break;
            case R.id.privacy_policy_tv:
                // The privacy policy and the service terms open as articles 1 and 3 in the web
                // view.
                WebviewActivity.openUrl(this, ApiUrls.apiUrl("article?id=1"));
                break;

            case R.id.convention_service_tv:
                WebviewActivity.openUrl(this, ApiUrls.apiUrl("article?id=3"));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sfApplication.unregisterBus(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // the hint is kept in the tag while the field has focus
        if (v.getId() == R.id.edit_login_phone_number) {
            if (hasFocus) {
                String hint = phoneEdit.getHint().toString();
                phoneEdit.setTag(hint);
                phoneEdit.setHint("");
            } else {
                // Losing focus restores the hint saved on focus, so the hint is hidden only while
                // the field has focus.
                String hint = phoneEdit.getTag().toString();
                phoneEdit.setHint(hint);
            }
        } else if (v.getId() == R.id.edit_login_password) {
            if (hasFocus) {
                String hint = passwordEdit.getHint().toString();
                passwordEdit.setTag(hint);
                passwordEdit.setHint("");
            } else {
                String hint = passwordEdit.getTag().toString();
                passwordEdit.setHint(hint);
            }
        }
    }

    /**
     * Back is passed to onBackPressed and the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding loading on stop keeps it from still showing when the user comes back to this
        // screen.
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoginError(String message) {
        // Skipped while finishing, so a late network or chat callback does not touch a closing
        // screen.
        if (isFinishing()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        ImageCropper.showToast(message);
    }

    public static void start(Context context) {
        // Unlike LoginActivity.start, no intent flags are added here.
        Intent intent = new Intent(context, BeautyLoginActivity.class);
        context.startActivity(intent);
    }

}
