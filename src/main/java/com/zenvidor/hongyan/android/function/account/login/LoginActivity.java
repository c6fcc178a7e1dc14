/*
 * Runs a phone-and-password login screen that authenticates through BindAccountRequest against the
 * login endpoint and then connects to the RongIM chat service before opening MainActivity. Text
 * watchers enable the button only for an 11-character phone and a 6 to 20 character password. A
 * successful request leads to onLoginSuccess, which sends users with an incomplete profile to
 * RegisterInfoActivity. Otherwise it logs out of the chat service and reconnects with the stored
 * token. connectCallback refreshes a rejected token up to twice; on success it publishes the chat
 * profile, marks the account logged in and starts the main screen.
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
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.RongConnectionStatusListener;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.RefreshTokenRequest;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.request.BindAccountRequest;
import com.zenvidor.hongyan.android.function.account.password.FindPasswordActivity;
import com.zenvidor.hongyan.android.function.account.register.RegisterActivity;
import com.zenvidor.hongyan.android.function.account.register.RegisterInfoActivity;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

/**
 * The activity listens to the tappable views, including the recovery dialog's root, and dispatches
 * every click on the view id.
 */
public class LoginActivity extends IActivity implements View.OnClickListener,
    View.OnFocusChangeListener {

  /**
   * Counts failed requests in a row. A success resets it, and once it reaches 5 the next click
   * opens the recovery dialog instead of sending a request.
   */
  private int loginFailCount = 0;
  private EditText phoneEdit;
  private EditText passwordEdit;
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
  private ImageView typeImage;
  /**
   * Counts rejected chat tokens in this attempt: counts 1 and 2 refresh the token and reconnect,
   * and 3 gives up.
   */
  private int tokenRetryCount = 0;
  /**
   * Once set, this stays true until the next login click that reached the network. It stops
   * onError from showing the generic failure toast.
   */
  private boolean tokenIncorrect = false;

  private String phone;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    prefs = PreferenceHelper.getInstance(this);
    initView();
    // Setting the text after initView runs the phone watcher, so the clear icon and button state
    // follow the prefilled number.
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
    clearAccountIcon.getBackground().setAlpha(100);
    clearPasswordIcon = (ImageView) findViewById(R.id.iv_clear_password);
    clearPasswordIcon.getBackground().setAlpha(100);

    bindListeners();
  }

  /**
   * One handler is reused for every connect attempt, including those after a token refresh, so the
   * counters above persist across them.
   */
  RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
    @Override
    public void onTokenIncorrect() {
      //token过期
      tokenIncorrect = true;
      tokenRetryCount++;
      // The first and second bad token each trigger a refresh and reconnect. The third hides the
      // loading layout and shows the failure.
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
      // Loading is hidden first, so it is gone even when RongIM has no instance and nothing else
      // happens.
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
        // The account counts as logged in only once the chat connection succeeds;
        // clearActivityStack runs before MainActivity is launched.
        AccountManager.getInstance().setLoggedIn(true);
        clearActivityStack();
        MainActivity.launch(LoginActivity.this);
      }
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
      loadingLayout.setVisibility(View.GONE);
      // Without a rejected token the first check shows the toast. After two rejected tokens only
      // the second check fires, and after one nothing is shown.
      if (!tokenIncorrect) {
        ImageCropper.showToast(getString(R.string.user_login_failure));
      }
      if (tokenRetryCount == 2) {
        ImageCropper.showToast(getString(R.string.user_login_failure));
      }
    }
  };


  private void showLoadingDialog() {
    // Logging out first ends any earlier chat connection before connecting with the current token.
    // After refreshRongToken, that is the newly stored one.
    RongIM.getInstance().logout();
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
    // Registering the dialog root routes a tap on it to the layout_wrong_dialog case, which hides
    // it.
    wrongDialog.setOnClickListener(this);
    phoneEdit.setOnFocusChangeListener(this);
    passwordEdit.setOnFocusChangeListener(this);
    clearAccountIcon.setOnClickListener(this);
    clearPasswordIcon.setOnClickListener(this);
    typeImage.setOnClickListener(this);
    privacyPolicyText.setOnClickListener(this);
    serviceText.setOnClickListener(this);

    // The button starts disabled until updateLoginButton accepts the input.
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

  private void onLoginSuccess() {
    if (isFinishing()) {
      return;
    }
    loadingLayout.setVisibility(View.VISIBLE);
    String birthday = AccountManager.getInstance().getUser().getBirthday();
    String city = AccountManager.getInstance().getUser().getCity();
    String nickname = AccountManager.getInstance().getUser().getNickname();
    String header = AccountManager.getInstance().getUser().getHeader();
    // an incomplete profile has to be filled in before connecting
    if (birthday.equals("0") || TextUtils.isEmpty(city) || TextUtils.isEmpty(nickname) || TextUtils
        .isEmpty(header) || (header.contains("default_header_user"))) {
      // Example: a birthday of "0", or a header URL containing default_header_user, sends the user
      // here even when the other fields are set. Loading is left visible in this branch, and
      // onStop hides it if this screen stops.
      startActivity(new Intent(this, RegisterInfoActivity.class));
    } else {
      showLoadingDialog();
    }
  }

  /**
   * On success the token is stored and the connect is retried. On error loading is hidden and a
   * failure toast is shown.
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

  private void updateLoginButton() {
    // Example: a 10-character phone number with a valid password keeps the button disabled;
    // exactly 11 characters are required.
    if (phoneEdit.getText().length() == 11
        && passwordEdit.getText().length() >= 6
        && passwordEdit.getText().length() <= 20) {
      loginButton.setEnabled(true);
    } else {
      loginButton.setEnabled(false);
    }
  }

  @Override
  public void onBackPressed() {
    // Back closes the recovery dialog first, and leaves the screen only when the dialog is hidden.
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
            // Loading is shown and the button disabled so another tap cannot send a second request
            // while this one runs.
            loadingLayout.setVisibility(View.VISIBLE);
            loginButton.setEnabled(false);
            // The phone and password are posted to the login endpoint. The returned JSON is not
            // read here; success alone moves on to onLoginSuccess.
            new BindAccountRequest(ApiUrls.apiUrl("login"), phoneEdit.getText().toString(),
                passwordEdit.getText().toString(),
                new SecureRequest.ResponseListener<JSONObject>() {

                  @Override
                  public void onSuccess(JSONObject jsonObject) {
                    loginFailCount = 0;
                    // This re-enables the button disabled for the request.
                    updateLoginButton();
                    onLoginSuccess();
                  }

                  @Override
                  public void onError(ErrorCollector error) {
                    // Example: the fifth failure leaves the count at 5, so the sixth click opens
                    // the recovery dialog and resets the count without sending a request.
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
        // This runs on any click made with a network connection, including the one that only opens
        // the dialog, so each attempt gets two fresh token refreshes. The offline branch returns
        // before it.
        tokenRetryCount = 0;
        tokenIncorrect = false;
        break;
      case R.id.tv_login_forget_password:
        FindPasswordActivity.start(this,true);
        break;
      case R.id.tv_login_goto_register:
        startActivity(new Intent(this, RegisterActivity.class));
        break;
      case R.id.btn_dialog_find_password:
        wrongDialog.setVisibility(View.GONE);
        FindPasswordActivity.start(this,true);
        break;
      case R.id.layout_wrong_dialog:
        if (wrongDialog.getVisibility() == View.VISIBLE) {
          wrongDialog.setVisibility(View.GONE);
        }
        break;
      case R.id.iv_clear_account:
        phoneEdit.setText("");
        break;
      case R.id.iv_clear_password:
        passwordEdit.setText("");
        break;
      case R.id.type_image:
        // Switches to BeautyLoginActivity, whose same image switches back.
        BeautyLoginActivity.start(this);
        break;

      case R.id.privacy_policy_tv:
        // The privacy policy and the service terms open as articles 1 and 3 in the web view.
        WebviewActivity.openUrl(this, ApiUrls.apiUrl("article?id=1"));
        break;

      case R.id.convention_service_tv:
        WebviewActivity.openUrl(this, ApiUrls.apiUrl("article?id=3"));
        break;
    }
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
        // Losing focus puts back the hint saved in the tag on focus.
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

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back hides the recovery dialog if shown, else finishes this activity; the key is consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (wrongDialog.getVisibility() == View.VISIBLE) {
        wrongDialog.setVisibility(View.GONE);
        return true;
      }
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Hiding loading on stop also clears the layout left visible when RegisterInfoActivity was
    // started.
    loadingLayout.setVisibility(View.GONE);
  }

  private void showLoginError(String message) {
    // Skipped while finishing, so a late callback does not update a closing screen.
    if (isFinishing()) {
      return;
    }
    loadingLayout.setVisibility(View.GONE);
    ImageCropper.showToast(message);
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, LoginActivity.class);
    // FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

}
