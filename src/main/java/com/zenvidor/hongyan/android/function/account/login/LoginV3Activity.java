/*
 * Full-screen account/password login that, once the server accepts the credentials, connects the
 * Rong IM client before entering the app. attemptLogin checks the network and the input, shows the
 * loading overlay and sends a BindAccountRequest. A response that needs phone binding opens
 * BindPhoneActivity; otherwise startRongConnect calls connectRongIM with the token held by
 * AccountManager. connectCallback finishes the flow: on success it sets the IM user, saves the
 * credentials, marks the account logged in, clears the activity stack and launches MainActivity.
 * On a rejected token it fetches a new one through fetchRongToken and reconnects, with failCount
 * and tokenRetryCount carrying state across attempts.
 */
package com.zenvidor.hongyan.android.function.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.RongConnectionStatusListener;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.RefreshTokenRequest;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.password.FindPasswordActivity;
import com.zenvidor.hongyan.android.function.account.request.BindAccountRequest;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.BindPhoneActivity;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.ToastHelper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginV3Activity extends SystemBarTintActivity implements View.OnClickListener {
    private EditText accountInput;
    private EditText passwordInput;
    private TextView forgetPasswordText;
    private Button loginButton;
    private RelativeLayout loadingLayout;
    private RelativeLayout wrongDialogLayout;
    private Button dialogFindPasswordButton;
    private PreferenceHelper loginCache;
    /**
     * Counts server errors since the last success or recovery prompt; when it reaches 5, the next
     * tap shows the recovery dialog instead of sending a request.
     */
    private int failCount;
    /**
     * Counts rejected-token callbacks in the current attempt and is reset by attemptLogin. Trace:
     * the first and second rejections give 1 and 2 and refresh the token, and the third gives 3
     * and ends with a failure toast.
     */
    private int tokenRetryCount = 0;
    private boolean uidLogin = false;
    private boolean tokenRetried = false;

    private void initView() {
        this.accountInput = (EditText) findViewById(R.id.etAccount);
        this.passwordInput = (EditText) findViewById(R.id.etPassword);
        this.forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);
        this.forgetPasswordText.setOnClickListener(this);
        this.loginButton = (Button) findViewById(R.id.btnLogin);
        this.loginButton.setOnClickListener(this);
        this.loadingLayout = (RelativeLayout) findViewById(R.id.loadding_rl);
        this.wrongDialogLayout = (RelativeLayout) findViewById(R.id.layout_wrong_dialog);
        this.dialogFindPasswordButton = (Button) findViewById(R.id.btn_dialog_find_password);
        this.dialogFindPasswordButton.setOnClickListener(this);
    }


    /**
     * Reads the token from AccountManager at call time, so fetchRongToken must store a new token
     * before calling this. The callback is registered with RongListenerHolder and then handed back
     * from it to RongIM.connect.
     */
    private void connectRongIM() {
        String mToken = AccountManager.getInstance().getAccountInfo().getRong_token();
        // Logs only whether the token is empty, never its value.
        Logger.debug("wll", "mToken========" + (TextUtils.isEmpty(mToken) ? "empty" : "***"));
        RongListenerHolder.setConnectCallback(connectCallback);
        RongIM.connect(mToken
                , RongListenerHolder.getConnectCallback());
    }

    RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            // Any connect error hides the overlay and shows the generic failure text; the error
            // code itself is not shown.
            loadingLayout.setVisibility(View.GONE);

            ToastUtils.showText(getString(R.string.user_login_failure));
        }

        @Override
        public void onSuccess(String s) {
            loadingLayout.setVisibility(View.GONE);
            if (RongIM.getInstance() != null) {
                String uid = AccountManager.getInstance().getAccountInfo().getUid();
                String nickName = AccountManager.getInstance().getAccountInfo().getNickname();
                String header = AccountManager.getInstance().getAccountInfo().getHeader();
                // The IM profile is set and cached only when header and nickname are both
                // non-empty.
                if (!TextUtils.isEmpty(header) && !TextUtils.isEmpty(nickName)) {
                    UserInfo user = new UserInfo(uid, nickName, Uri.parse(header));
                    RongIM.getInstance().setCurrentUserInfo(user);
                    RongIM.getInstance().refreshUserInfoCache(user);
                }
                // With uidLogin, the uid is stored as the phone and the password is cleared;
                // otherwise the typed fields are stored so that fillSavedAccount can prefill them
                // next time.
                if (uidLogin) {
                    loginCache.putString("phone", uid);
                    loginCache.putString("password", "");
                } else {
                    loginCache.putString("phone", accountInput.getText().toString());
                    loginCache.putString("password", passwordInput.getText().toString());
                }
                loginCache.commit();
                RongIM.getInstance().setMessageAttachedUserInfo(false);
                if (RongIM.getInstance() != null) {
                    RongIM.setConnectionStatusListener(new RongConnectionStatusListener());
                }
                // Order: mark the account logged in, clear the activity stack, then launch
                // MainActivity.
                AccountManager.getInstance().setLoginState(true);
                LoginV3Activity.this.clearActivityStack();
                MainActivity.launch(LoginV3Activity.this);
            }
        }

        @Override
        public void onTokenIncorrect() {
            tokenRetried = true;
            tokenRetryCount++;

            // Fetch a fresh token and reconnect, at most twice
            if (tokenRetryCount <= 2) {
                fetchRongToken();
            } else {
                // The failure case changes views, so it is posted to the UI thread.
                LoginV3Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtils.showText(getString(R.string.user_login_failure));
                    }
                });
            }
        }
    };

    /**
     * Same priority as the fragment: the saved phone/password pair when both are non-empty, else
     * the first saved account's key and value, else the fields stay empty. A null list copies the
     * saved values directly.
     */
    private void fillSavedAccount() {
        List<Map<String, String>> accessList = this.loginCache.getAccounts();
        String savedPhone = this.loginCache.getString("phone", "");
        String savedPsd = this.loginCache.getString("password", "");
        if (accessList != null) {
            if (!(TextUtils.isEmpty(savedPhone) || TextUtils.isEmpty(savedPsd))) {
                this.accountInput.setText(savedPhone);
                this.passwordInput.setText(savedPsd);
            } else if (accessList.size() > 0) {
                Map<String, String> firstAccount = accessList.get(0);
                // Each key/value pair of the first map is written in turn, so the last one visited
                // remains.
                for (String key : firstAccount.keySet()) {
                    this.accountInput.setText(key);
                    this.passwordInput.setText(firstAccount.get(key));
                }
            }
        } else {
            this.accountInput.setText(savedPhone);
            this.passwordInput.setText(savedPsd);
        }
    }

    private void startRongConnect() {
        // Skipped while the activity is finishing, so no overlay or IM connection starts for a
        // closing screen.
        if (!isFinishing()) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            connectRongIM();
        }
    }

    private void fetchRongToken() {
        new RefreshTokenRequest(new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String mToken) {
                // The token is stored first because connectRongIM reads it back from
                // AccountManager.
                AccountManager.getInstance().setRongToken(mToken);
                connectRongIM();
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                // A failed refresh ends the attempt with the generic failure message, and
                // showLoginError hides the overlay.
                showLoginError(getString(R.string.user_login_failure));
            }
        }).put();
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 12321, OK continues to the IM connection; any other result hides the
        // overlay that attemptLogin left visible, since no connection follows.
        if (requestCode == 12321) {
            if (resultCode == RESULT_OK) {
                startRongConnect();
            } else {
                this.loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The inline link and the recovery dialog's button both open password recovery in the
            // same way.
            case R.id.btn_dialog_find_password:
            case R.id.tv_forget_password:
                FindPasswordActivity.start(this, true);
                break;
            case R.id.btnLogin:
                attemptLogin(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_v3);
        this.loginCache = PreferenceHelper.getInstance(this);
        initView();
        fillSavedAccount();
    }

    private void showLoginError(String error) {
        // Does nothing while finishing, so callbacks that arrive after the screen closes do not
        // toast.
        if (!isFinishing()) {
            this.loadingLayout.setVisibility(View.GONE);
            ToastUtils.showText(error);
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, LoginV3Activity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity
        // context.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    private void attemptLogin(View v) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Checks run in the order network, account, password; the first failure toasts and returns
        // without touching failCount or the retry counters.
        if (!NetworkUtils2.isNetworkConnected(this)) {
            ToastUtils.showText(getString(R.string.network_unconnected));
            return;
        }

        String account = this.accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showToast(R.string.str_input_account_and_number);
            return;
        }
        String password = this.passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastHelper.showToast(R.string.str_input_password);
            return;
        }
        // After five failed attempts, offer password recovery instead of logging in
        if (this.failCount == 5) {
            // Resetting to 0 here means the tap after the dialog sends a request again. Example:
            // five errors make failCount 5, the sixth tap shows the dialog, and the seventh logs
            // in normally.
            this.failCount = 0;
            this.wrongDialogLayout.setVisibility(View.VISIBLE);
        } else {
            this.loadingLayout.setVisibility(View.VISIBLE);
            // The button stays disabled until this request answers, which blocks duplicate
            // submissions; both callbacks enable it again.
            this.loginButton.setEnabled(false);
            new BindAccountRequest(ApiUrls.apiUrl("loginwithnum"), account, password, new SecureRequest.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    LoginV3Activity.this.failCount = 0;
                    loginButton.setEnabled(true);
                    if (!data.has("sbm")) {
                        BindPhoneActivity.start(LoginV3Activity.this);
                    } else if (data.optInt("sbm") == 1) {
                        BindPhoneActivity.start(LoginV3Activity.this);
                    } else {
                        // When sbm is present and not 1, no binding is needed, so the IM
                        // connection starts at once and the overlay stays up until connectCallback
                        // reports.
                        startRongConnect();
                    }
                }

                @Override
                public void onError(ErrorCollector error) {
                    LoginV3Activity.this.failCount++;
                    loginButton.setEnabled(true);
                    showLoginError(error.getMessage());
                }
            }).put();
        }
        // Retry state is reset for every attempt that passed the checks, including one that only
        // shows the recovery dialog.
        this.tokenRetryCount = 0;
        this.tokenRetried = false;
    }
}
