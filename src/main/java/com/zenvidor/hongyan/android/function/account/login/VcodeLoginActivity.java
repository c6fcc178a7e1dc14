/*
 * Logs a user in with an SMS code, then connects to Rong IM and opens the main screen. The phone
 * field enables the get-code button only when it holds eleven characters and no countdown is
 * running. getVcode sends the SMS and, on success, shows the code view and starts a 120-second
 * countdown that blocks sending again. When the code is complete, a BindAccountRequest carries the
 * phone and code. Success leads through connectRongAfterVerify to the main screen, while error
 * code 9 opens registration with the same phone and code.
 */
package com.zenvidor.hongyan.android.function.account.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.RongConnectionStatusListener;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.register.QRegisterActivity;
import com.zenvidor.hongyan.android.function.account.request.BindAccountRequest;
import com.zenvidor.hongyan.android.function.account.request.SmsVerifyRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.widget.VerificationCodeView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class VcodeLoginActivity extends IActivity {

    private static final String TAG = VcodeLoginActivity.class.getSimpleName();
    private EditText phoneInput;
    private TextView getCodeButton;
    private VerificationCodeView codeView;
    /**
     * Non-null while a countdown runs. updateCountdownText sets it back to null at zero, which
     * lets the TextWatcher enable the button again.
     */
    private VcodeCountdownTimer countdownTimer;

    private void initView() {
        phoneInput = (EditText) findViewById(R.id.etMobile);
        getCodeButton = (TextView) findViewById(R.id.btnGetCode);
        codeView = (VerificationCodeView) findViewById(R.id.vcvVcode);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: a 10-character number or a running countdown keeps the button disabled.
                // Eleven characters with no countdown enable it.
                getCodeButton.setEnabled(s.length() == 11 && countdownTimer == null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        requestInputFocus(phoneInput);
        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeComplete(View view, final String content) {
                // Logs only whether a code was entered, masking its digits.
                Logger.info(TAG, "content:" + (TextUtils.isEmpty(content) ? "" : "***"));
                // The phone is captured when the code completes, so the request and the
                // registration fallback use the same number even if the field changes later.
                final String snap = phoneInput.getText().toString();
                // Account and password are null here; setVerifyParams supplies the phone and code
                // instead.
                BindAccountRequest request = new BindAccountRequest(ApiUrls.apiUrl("loginwithnum"), null, null, new SecureRequest.ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        connectRongAfterVerify();
                    }

                    @Override
                    public void onError(ErrorCollector err) {
                        // Error code 9 opens registration with this phone and code. Other errors
                        // are shown as a toast.
                        if (err.getCode() == 9) {
                            QRegisterActivity.startWithMobile(VcodeLoginActivity.this, snap, content);
                        } else {
                            ToastUtils.showToast(err.getMessage());
                        }
                    }
                });
                request.setVerifyParams(snap, content);
                request.put();
            }

            @Override
            public void onCodeChanged(View view, String content) {

            }
        });
    }

    /**
     * Stores the callback in RongListenerHolder before connecting with it. With a null token no
     * connection is attempted, so none of these callbacks runs.
     */
    private void connectRongAfterVerify() {
        RongListenerHolder.setConnectCallback(new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                ToastUtils.showToast("登录失败，请重试");
            }

            @Override
            public void onSuccess(String s) {
                // Login state is set and the main screen opened only when RongIM returns an
                // instance.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().setMessageAttachedUserInfo(false);
                    RongIM.getInstance().setConnectionStatusListener(new RongConnectionStatusListener());
                    AccountManager.getInstance().setLoginState(true);
                    MainActivity.launch(VcodeLoginActivity.this);
                    clearActivityStack();
                    JVerificationInterface.dismissLoginAuthActivity();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ToastUtils.showToast("登录失败: " + errorCode);
            }
        });
        String mToken = AccountManager.getInstance().getAccountInfo().getRong_token();
        if (mToken != null) {
            RongIM.connect(mToken, RongListenerHolder.getConnectCallback());
        }
    }

    public void back(View view) {
        finish();
    }

    public void getVcode(View view) {
        // Disabled at once to block repeated sends. Only the error path enables it again here,
        // while success leaves that to the countdown.
        getCodeButton.setEnabled(false);
        SmsVerifyRequest smsVerifyRequest = new SmsVerifyRequest(phoneInput.getText().toString(), new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                codeView.setVisibility(View.VISIBLE);
                codeView.requestCodeFocus();
                // Runs 120 seconds and ticks once per second, and each tick calls
                // updateCountdownText.
                countdownTimer = new VcodeCountdownTimer(VcodeLoginActivity.this, 120 * 1000, 1000);
                countdownTimer.start();
            }

            @Override
            public void onError(ErrorCollector err) {
                getCodeButton.setEnabled(true);
                ToastUtils.showToast("" + err.getMessage());
            }
        });
        smsVerifyRequest.put();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcode_login);
        initView();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, VcodeLoginActivity.class));
    }

    private void updateCountdownText(long millisUntilFinished) {
        // Whole seconds, truncated: 119600 ms shows 119s. A tick under 1000 ms gives zero and
        // resets the button the same way onFinish does.
        final long leftSecondsCount = millisUntilFinished / 1000;
        if (0 == leftSecondsCount) {
            countdownTimer = null;
            getCodeButton.setEnabled(true);
            getCodeButton.setText("重新获取验证码");
        } else {
            getCodeButton.setText("已发送验证码 " + leftSecondsCount + "s");
        }
    }

    /**
     * Static, and it holds the activity through a WeakReference, so a running timer does not keep
     * a closed activity alive. Ticks that arrive after the activity is gone are ignored.
     */
    static class VcodeCountdownTimer extends CountDownTimer {

        private WeakReference<VcodeLoginActivity> activityRef;

        public VcodeCountdownTimer(VcodeLoginActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            VcodeLoginActivity activity = activityRef.get();
            if (null != activity) {
                activity.updateCountdownText(0);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            VcodeLoginActivity activity = activityRef.get();
            if (null != activity) {
                activity.updateCountdownText(millisUntilFinished);
            }
        }
    }
}
