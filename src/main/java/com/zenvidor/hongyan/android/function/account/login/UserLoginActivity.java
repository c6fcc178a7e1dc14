/*
 * Runs the password login screen and the QQ and WeChat logins, then connects to the Rong IM
 * service and opens the main screen. Every path sends a BindAccountRequest whose success result
 * goes to handleLoginResult, which either sends the user to bind a phone or calls connectRong. The
 * shared connectCallback counts incorrect-token reports and refreshes the token through
 * requestRongToken up to twice before giving up. On success it stores the credentials in
 * PreferenceHelper, and restoreSavedAccount reads them on the next visit to prefill the form. The
 * thirdPartyLogin flag, set by onClick, decides which credentials are stored.
 */
package com.zenvidor.hongyan.android.function.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.jiguang.verifysdk.api.JVerificationInterface;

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
import com.zenvidor.hongyan.android.function.account.register.QRegisterActivity;
import com.zenvidor.hongyan.android.function.account.request.BindAccountRequest;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.BindPhoneActivity;
import com.zenvidor.hongyan.android.login.LoginManager;
import com.zenvidor.hongyan.android.login.platform.LoginPlatform;
import com.zenvidor.hongyan.android.thirdparty.qq.QQAccessLogin;
import com.zenvidor.hongyan.android.thirdparty.qq.QQAccessResult;
import com.zenvidor.hongyan.android.thirdparty.wechat.WxAccessResult;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.PrivacyDialog;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.tencent.tauth.Tencent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginActivity extends SystemBarTintActivity implements View.OnClickListener {

    /**
     * Activity request codes whose results onActivityResult hands to the Tencent SDK.
     */
    private static final int REQUEST_CODE_QQ_LOGIN = 11101;
    private static final int REQUEST_CODE_QQ_LOGIN2 = 10102;
    private EditText accountInput;
    private EditText passwordInput;
    private FrameLayout savedAccountContainer;
    private ImageView showAccountIcon;
    private View accountSplitLine;
    private Button loginButton;
    private Button registerButton;
    /**
     * Counts failed password logins since the last success or since the dialog last showed.
     * attemptLogin shows the wrong-password dialog once this count reaches five.
     */
    private int loginFailCount = 0;
    private RelativeLayout wrongDialogLayout;
    private Button findPasswordButton;
    private ImageView qqIcon, wxIcon;
    private RelativeLayout loadingLayout;
    /**
     * Set in restoreSavedAccount, which onCreate calls, and written to when the Rong connection
     * succeeds.
     */
    private PreferenceHelper accountStore;
    /**
     * initView reads this, so onCreate loads it from the intent before calling that method.
     */
    private boolean hideBackIcon = false;

    /**
     * True for QQ or WeChat login. In that case connectCallback saves the user id with an empty
     * password instead of the typed account and password.
     */
    private boolean thirdPartyLogin = false;

    /**
     * Counts incorrect-token reports since the last attemptLogin that passed its input checks. It
     * bounds the refresh-and-reconnect loop.
     */
    private int tokenErrorCount = 0;
    /**
     * Lets onError skip its generic failure toast after an incorrect-token report.
     * handleLoginResult clears it before each connect.
     */
    private boolean tokenIncorrect = false;

    /**
     * Needs setContentView to have run. bindClickListeners and restoreSavedAccount use the views
     * found here, so onCreate calls this before both.
     */
    private void initView() {
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.str_login);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLoginActivity.this.finish();
            }
        });
        // The menu item uses this activity as its listener, so its id is handled in onClick next
        // to the buttons.
        actionBar.addMenuItem(getString(R.string.forget_password), R.id.menu_forget_password, R.color.black);
        actionBar.setOnMenuItemClickListener(this);
        accountInput = (EditText) findViewById(R.id.account_et);
        passwordInput = (EditText) findViewById(R.id.pwd_et);
        savedAccountContainer = (FrameLayout) findViewById(R.id.show_account_fl);
        showAccountIcon = (ImageView) findViewById(R.id.show_account_iv);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.register_btn);
        accountSplitLine = findViewById(R.id.account_split_line);
        wrongDialogLayout = (RelativeLayout) findViewById(R.id.layout_wrong_dialog);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadding_rl);
        findPasswordButton = (Button) findViewById(R.id.btn_dialog_find_password);
        qqIcon = (ImageView) findViewById(R.id.iv_qq);
        wxIcon = (ImageView) findViewById(R.id.iv_wx);
        if (hideBackIcon) {
            actionBar.hideBackButton();
        }
    }

    /**
     * Stores the callback in RongListenerHolder first, then connects with the callback read back
     * from the holder. The log shows only whether a token is present and masks its value.
     */
    private void connectRong() {
        String mToken = AccountManager.getInstance().getAccountInfo().getRong_token();
        Logger.debug("login","mToken========"+(TextUtils.isEmpty(mToken) ? "" : "***"));
        RongListenerHolder.setConnectCallback(connectCallback);
        RongIM.connect(mToken, RongListenerHolder.getConnectCallback());
    }


    /**
     * Shared by the password, QQ and WeChat paths through connectRong. onDestroy drops it.
     */
    RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
        @Override
        public void onTokenIncorrect() {
            tokenIncorrect = true;
            tokenErrorCount++;
            // Example: the first and second incorrect-token reports each fetch a fresh token and
            // reconnect. The third report stops and shows the failure message, posted to the UI
            // thread with runOnUiThread.
            if (tokenErrorCount > 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(getString(R.string.user_login_failure));
                    }
                });
            } else {
                UserLoginActivity.this.requestRongToken();
            }
        }

        @Override
        public void onSuccess(String userId) {
            loadingLayout.setVisibility(View.GONE);
            if (RongIM.getInstance() != null) {
                String UID = AccountManager.getInstance().getAccountInfo().getUid();
                String name = AccountManager.getInstance().getAccountInfo().getNickname();
                String header = AccountManager.getInstance().getAccountInfo().getHeader();
                // Rong user info is set only when both the header and the nickname are non-empty,
                // since the header is parsed into the avatar Uri.
                if (!TextUtils.isEmpty(header) && !TextUtils.isEmpty(name)) {
                    final UserInfo info = new UserInfo(UID, name, Uri.parse(header));
                    RongIM.getInstance().setCurrentUserInfo(info);
                    RongIM.getInstance().refreshUserInfoCache(info);
                }
                // restoreSavedAccount reads these keys. The empty password saved for third-party
                // logins makes it fall back to the first saved account.
                if (thirdPartyLogin) {
                    accountStore.putString("phone", UID);
                    accountStore.putString("password", "");
                } else {
                    accountStore.putString("phone", accountInput.getText().toString());
                    accountStore.putString("password", passwordInput.getText().toString());
                }
                accountStore.commit();
                RongIM.getInstance().setMessageAttachedUserInfo(false);
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().setConnectionStatusListener(new RongConnectionStatusListener());
                }
                AccountManager.getInstance().setLoginState(true);
                PrivacyDialog.setAgreed(true);
                JVerificationInterface.dismissLoginAuthActivity();
                clearActivityStack();
                MainActivity.launch(UserLoginActivity.this);
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            loadingLayout.setVisibility(View.GONE);
            // With no incorrect-token report the generic failure toast shows. After such a report
            // it shows only when tokenErrorCount is exactly two.
            if (!tokenIncorrect) {
                ImageCropper.showToast(getString(R.string.user_login_failure));
            }
            if (tokenErrorCount == 2) {
                ImageCropper.showToast(getString(R.string.user_login_failure));
            }
        }
    };

    /**
     * Prefill order: first the last successful login's phone and password, when both are
     * non-empty; otherwise the first saved-account entry. With no account list at all, the last
     * saved values are used as they are, even if empty. Example: after a WeChat login the stored
     * password is empty, so a non-empty list supplies its first entry instead. The arrow container
     * shows only when the list has entries.
     */
    private void restoreSavedAccount() {
        accountStore = PreferenceHelper.getInstance(this);
        List<Map<String, String>> savedAccounts = accountStore.getAccountList();
        String savedAccount = accountStore.getString("phone", "");
        String savedPassword = accountStore.getString("password", "");
        if (savedAccounts != null) {
            if (savedAccounts.size() > 0) {
                savedAccountContainer.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(savedAccount) && !TextUtils.isEmpty(savedPassword)) {
                accountInput.setText(savedAccount);
                passwordInput.setText(savedPassword);
            } else if (savedAccounts.size() > 0) {
                Map<String, String> account = savedAccounts.get(0);
                // Takes the account-to-password pair of the first entry; if the map has several
                // keys, the last one wins.
                for (String name : account.keySet()) {
                    accountInput.setText(name);
                    String password = account.get(name);
                    passwordInput.setText(password);
                }
            }
        } else {
            accountInput.setText(savedAccount);
            passwordInput.setText(savedPassword);
        }

    }

    private void bindClickListeners() {
        savedAccountContainer.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);
        wxIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
    }

    /**
     * The loading overlay stays up until the platform login or the bind request reports back.
     */
    private void loginWithQq() {
        loadingLayout.setVisibility(View.VISIBLE);
        LoginManager.getInstance().loginWithQq(UserLoginActivity.this, new LoginPlatform.LoginCallback<QQAccessResult>() {

            @Override
            public void onSuccess(final QQAccessResult platformResult) {
                // Logs in by QQ openid alone, so account and password are null.
                BindAccountRequest request = new BindAccountRequest(ApiUrls.apiUrl("loginwithnum"), null, null, new SecureRequest.ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        loadingLayout.setVisibility(View.GONE);
                        handleLoginResult(result);
                    }

                    @Override
                    public void onError(ErrorCollector err) {
                        loadingLayout.setVisibility(View.GONE);
                        // Error code 4 opens registration prefilled with the QQ avatar, nickname
                        // and openid. Any other error is shown as a toast.
                        if (err.getCode() == 4) {
                            QRegisterActivity.startWithQQ(UserLoginActivity.this, platformResult.getFigureurl_qq_1(), platformResult.getNickname(), platformResult.getOpenid());
                        } else {
                            ToastUtils.showToast(err.getMessage());
                        }
                    }
                });
                request.setQqOpenid(platformResult.getOpenid());
                request.put();
            }

            @Override
            public void onFailure(String errMsg) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showToast(errMsg);
            }
        });
    }

    /**
     * Fetches a new Rong token, stores it in AccountManager and reconnects. connectCallback's
     * tokenErrorCount keeps this loop from running more than twice.
     */
    private void requestRongToken() {
        new RefreshTokenRequest(new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String rong_token) {
                AccountManager.getInstance().setRongToken(rong_token);
                connectRong();
            }

            @Override
            public void onError(ErrorCollector err) {
                showError(err.getMessage());
            }
        }).put();
    }

    /**
     * The arrow points up while the popup is open and turns back down when the popup is dismissed.
     */
    private void showAccountPopup() {
        showAccountIcon.setBackgroundResource(R.drawable.icon_show_account_up);
        final AccountPopupWindow popupWindow = new AccountPopupWindow(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showAccountIcon.setBackgroundResource(R.drawable.icon_show_account_down);
            }
        });
        popupWindow.showAsDropDown(accountSplitLine);
        popupWindow.setListener(new AccountPopupWindow.AccountSelectListener() {
            @Override
            public void onAccountSelected(String account, String password) {
                accountInput.setText(account);
                passwordInput.setText(password);
            }

            @Override
            public void onAccountsChanged(List<Map<String, String>> accounts) {
                // Once the last account is deleted, the arrow container is hidden and the popup
                // closed, since nothing is left to pick.
                if (accounts.size() == 0) {
                    savedAccountContainer.setVisibility(View.GONE);
                    popupWindow.dismiss();
                }
            }
        });

    }

    /**
     * Same flow as loginWithQq for WeChat. Here error code 5 leads to WeChat registration with the
     * head image URL, nickname and openid.
     */
    private void loginWithWechat() {
        loadingLayout.setVisibility(View.VISIBLE);
        LoginManager.getInstance().loginWithWeChat(UserLoginActivity.this, new LoginPlatform.LoginCallback<WxAccessResult>() {

            @Override
            public void onSuccess(final WxAccessResult platformResult) {
                BindAccountRequest request = new BindAccountRequest(ApiUrls.apiUrl("loginwithnum"), null, null, new SecureRequest.ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        loadingLayout.setVisibility(View.GONE);
                        handleLoginResult(result);
                    }

                    @Override
                    public void onError(ErrorCollector err) {
                        loadingLayout.setVisibility(View.GONE);
                        if (err.getCode() == 5) {
                            QRegisterActivity.startWithWechat(UserLoginActivity.this, platformResult.getHeadimgurl(), platformResult.getNickname(), platformResult.getOpenid());
                        } else {
                            ToastUtils.showToast(err.getMessage());
                        }
                    }
                });
                request.setWxOpenid(platformResult.getOpenid());
                request.put();
            }

            @Override
            public void onFailure(String errMsg) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showToast(errMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the QQ login request codes go to the Tencent SDK before the normal handling.
        if (requestCode == REQUEST_CODE_QQ_LOGIN || requestCode == REQUEST_CODE_QQ_LOGIN2) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQAccessLogin.getTencentInstance());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the wrong-password dialog. The activity finishes only when that dialog
        // is hidden.
        if (wrongDialogLayout.getVisibility() == View.VISIBLE) {
            wrongDialogLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                QRegisterActivity.start(UserLoginActivity.this);
                break;
            case R.id.btn_login:
                // Each login path sets thirdPartyLogin first, because connectCallback reads it to
                // choose what to save.
                thirdPartyLogin = false;
                attemptLogin(v);
                break;

            case R.id.menu_forget_password:
                FindPasswordActivity.start(UserLoginActivity.this, true);
                break;
            // Hides the wrong-password dialog before opening password recovery.
            case R.id.btn_dialog_find_password:
                wrongDialogLayout.setVisibility(View.GONE);
                FindPasswordActivity.start(UserLoginActivity.this, true);
                break;
            case R.id.show_account_fl:
                showAccountPopup();
                break;
            case R.id.iv_wx:
                thirdPartyLogin = true;
                loginWithWechat();
                break;
            case R.id.iv_qq:
                thirdPartyLogin = true;
                loginWithQq();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_user);
        // Read before initView, which hides the back button when this is true.
        hideBackIcon = getIntent().getBooleanExtra("hide_back_icon", false);
        AccountManager.getInstance().logout2();
        AccountManager.getInstance().onAuthChanged(false);
        initView();
        bindClickListeners();
        AccountManager.getInstance().stopVoipCall();
        // Runs after initView because it fills the inputs found there.
        restoreSavedAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's callback from the holder so a late connection result no longer
        // reaches it.
        RongListenerHolder.setConnectCallback((RongIMClient.ConnectCallback) null);
        connectCallback = null;

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and routes it to onBackPressed, so the dialog check applies to the
        // key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading overlay when the screen stops, so it is not still showing on return.
        loadingLayout.setVisibility(View.GONE);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void showError(String message) {
        // Does nothing once the activity is finishing, since request callbacks may arrive after
        // the user has left.
        if (isFinishing()) return;
        loadingLayout.setVisibility(View.GONE);
        ImageCropper.showToast(message);
    }

    public static void startWithHideBackIcon(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("hide_back_icon", true);
        context.startActivity(intent);
    }

    /**
     * A missing "sbm" key or a value of 1 leads to phone binding; any other value connects to
     * Rong. optInt gives 0 for a value that is not numeric, so that case also connects. Example:
     * {"sbm":0} connects, while {} opens BindPhoneActivity.
     */
    private void handleLoginResult(JSONObject result) {
        if (!result.has("sbm")) {
            BindPhoneActivity.start(UserLoginActivity.this);
        } else {
            if (1 == result.optInt("sbm")) {
                BindPhoneActivity.start(UserLoginActivity.this);
            } else {
                // Cleared so that onError after this connect shows its generic toast again.
                tokenIncorrect = false;
                connectRong();
            }
        }
    }

    private void attemptLogin(View v) {
        //隐藏软键盘
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Checks run in order: network, then account, then password. Each failure shows a toast
        // and sends nothing.
        if (!NetworkUtils2.isConnected(UserLoginActivity.this)) {
            ImageCropper.showToast(getString(R.string.network_unconnected));
            return;
        }
        String rawAccountInput = accountInput.getText().toString();
        if (TextUtils.isEmpty(rawAccountInput)) {
            ToastUtils.showToast(R.string.str_input_account_and_number);
            return;
        }
        String rawPasswordInput = passwordInput.getText().toString();
        if (TextUtils.isEmpty(rawPasswordInput)) {
            ToastUtils.showToast(R.string.str_inputpwd_tip);
            return;
        }
        // Example: after five failed requests, the sixth tap shows the wrong-password dialog
        // instead of sending and resets the count. The seventh tap sends again.
        if (loginFailCount == 5) {
            loginFailCount = 0;
            wrongDialogLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            // Disabled while the request is in flight so repeated taps do not send it twice. Both
            // callbacks enable it again.
            loginButton.setEnabled(false);
            new BindAccountRequest(ApiUrls.apiUrl("loginwithnum"), rawAccountInput, rawPasswordInput, new SecureRequest.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    loadingLayout.setVisibility(View.GONE);
                    loginFailCount = 0;
                    loginButton.setEnabled(true);
                    handleLoginResult(result);
                }

                @Override
                public void onError(ErrorCollector err) {
                    // showError also hides the loading overlay.
                    loginFailCount++;
                    loginButton.setEnabled(true);
                    showError(err.getMessage());
                }
            }).put();
        }
        // Reached on both branches past the input checks, giving each attempt a fresh
        // incorrect-token budget.
        tokenErrorCount = 0;
    }
}
