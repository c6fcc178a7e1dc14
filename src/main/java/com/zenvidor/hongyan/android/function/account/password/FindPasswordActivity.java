/*
 * Lets a user reset a forgotten password by phone number, SMS code and a new password entered
 * twice. The static start method launches the screen with a boolean role, onCreate reads it back,
 * and initView binds the views and attaches listeners. The same enable rule runs in three text
 * watchers to enable or disable the finish button. A code-button tap requests an SMS code and, on
 * success, starts a two-minute countdown that relabels and locks the button. A finish tap
 * validates input, sends the reset request and restarts the app on success, while onDestroy
 * cancels any running countdown.
 */
package com.zenvidor.hongyan.android.function.account.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.AppRestarter;
import com.zenvidor.hongyan.android.function.account.request.ResetPasswordRequest;
import com.zenvidor.hongyan.android.function.account.request.SmsCodeRequest;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import org.json.JSONObject;

//忘记密码界面
public class FindPasswordActivity extends SystemBarTintActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText codeInput;
    private TextView codeButton;
    private EditText passwordInput;
    private Button finishButton;
    private EditText passwordAgainInput;
    /**
     * Stays null until an SMS request succeeds, and is cancelled and cleared again in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * Taken from the "extra_role" extra (default true) and passed to both getSmsKey and
     * getResetKey, so it picks the key for both requests.
     */
    private boolean role;

    /**
     * Must run after setContentView, since findViewById looks up the inflated layout;
     * setupListeners comes last because the watchers read every bound field.
     */
    private void initView() {
        phoneInput = findViewById(R.id.edit_find_phone_number);
        codeInput = findViewById(R.id.edit_find_code);
        codeButton = findViewById(R.id.btn_find_code);
        passwordInput = findViewById(R.id.edit_reset_password);
        passwordAgainInput = findViewById(R.id.edit_reset_password_again);
        finishButton = findViewById(R.id.btnFinish);
        setupListeners();
    }

    private void setupListeners() {
        codeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The finish button is enabled only when the phone field has exactly 11 characters
                // and both password fields have 6 to 20 characters. Example: phone of 11 digits,
                // "abc123" and "abc12" gives 6 and 5 characters, so the button stays disabled. The
                // code field and password equality are not checked here; onClick checks them. The
                // same rule is copied into all three watchers, so a change must be made in each.
                if (phoneInput.getText().length() == 11 && passwordInput.getText().length() >= 6 && passwordInput.getText().length() <= 20 && passwordAgainInput.getText().length() >= 6 && passwordAgainInput.getText().length() <= 20) {
                    finishButton.setBackgroundResource(R.drawable.bg_primary_bottom_btn);
                    finishButton.setEnabled(true);
                } else {
                    finishButton.setBackgroundResource(R.drawable.bg_primary_bottom_btn_disable);
                    finishButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same rule as the phone watcher, so typing in any of the three fields re-evaluates the
        // button.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (phoneInput.getText().length() == 11 && passwordInput.getText().length() >= 6 && passwordInput.getText().length() <= 20 && passwordAgainInput.getText().length() >= 6 && passwordAgainInput.getText().length() <= 20) {
                    finishButton.setBackgroundResource(R.drawable.bg_primary_bottom_btn);
                    finishButton.setEnabled(true);
                } else {
                    finishButton.setBackgroundResource(R.drawable.bg_primary_bottom_btn_disable);
                    finishButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Third copy of the enable rule, for the confirmation field.
        passwordAgainInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (phoneInput.getText().length() == 11 && passwordInput.getText().length() >= 6 && passwordInput.getText().length() <= 20 && passwordAgainInput.getText().length() >= 6 && passwordAgainInput.getText().length() <= 20) {
                    finishButton.setBackgroundResource(R.drawable.bg_primary_bottom_btn);
                    finishButton.setEnabled(true);
                } else {
                    finishButton.setBackgroundResource(R.drawable.bg_primary_bottom_btn_disable);
                    finishButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void back(View v) {
        finish();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_find_code) {
            // Input is trimmed first. An empty value, one rejected by ImageCropper.isPhoneNumber,
            // or one shorter than 11 characters makes the method return with no message.
            String phoneNumber = phoneInput.getText().toString().trim();
            if (phoneNumber == null || phoneNumber.equals("")) {
                return;
            }
            if (!ImageCropper.isPhoneNumber(phoneNumber)) {
                return;
            }
            if (phoneNumber.length() < 11) {
                return;
            }
            // A request is sent only while the button shows the initial register text or the reset
            // text set by onFinish. During a countdown the label is like "87s", so taps are
            // ignored even apart from setClickable(false).
            if (codeButton.getText().toString().equals(getResources().getString(R.string.user_count_down_timer_reset_text)) || codeButton.getText().toString().equals(getResources().getString(R.string.user_register_button_text))) {
                new SmsCodeRequest(SmsCodeRequest.getSmsKey(role), phoneNumber, new SecureRequest.ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // 1000 * 60 * 2 = 120000 ms with 1000 ms ticks. The timer starts only on
                        // success, so after a failed request the label is unchanged and the user
                        // can tap again.
                        countDownTimer = new CodeCountDownTimer(1000 * 60 * 2, 1000);
                        countDownTimer.start();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        ImageCropper.showToast(error.getMessage());
                    }
                }).put();
            }
        } else if (v.getId() == R.id.btnFinish) {
            // Only checks that the field is not empty; the length is measured before trimming.
            if (codeInput.getText().length() <= 0) {
                ImageCropper.showToast(getString(R.string.hint_input_identifying_code));
                return;
            }
            // Compares the raw, untrimmed password texts and rejects empty ones. The request below
            // then sends the trimmed values.
            if (!passwordInput.getText().toString().equals(passwordAgainInput.getText().toString()) || passwordInput.getText().toString().equals("")) {
                ImageCropper.showToast(getString(R.string.error_text_password_not_same));
                return;
            }
            // Sends trimmed phone, code and password with the key chosen by role; put() sends the
            // request.
            new ResetPasswordRequest(ResetPasswordRequest.getResetKey(role), phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(),
                    passwordInput.getText().toString().trim(),new SecureRequest.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // On success: show a toast, hide the keyboard from the password field, then
                    // restart the whole app through AppRestarter rather than just finishing this
                    // screen.
                    ImageCropper.showToast(getString(R.string.str_new_password_set_success));
                    ImageCropper.hideSoftInput(FindPasswordActivity.this, passwordInput);
                    AppRestarter.restartApp(FindPasswordActivity.this);
                }

                @Override
                public void onError(ErrorCollector error) {
                    ImageCropper.showToast(error.getMessage());
                }
            }).put();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        // Defaults to true when the activity is opened without the extra.
        role = getIntent().getBooleanExtra("extra_role", true);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating codeButton after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Non-static inner class, so its callbacks write directly to the enclosing activity's
     * codeButton.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Sets the same reset string that onClick compares against, which makes a new SMS
            // request possible again.
            codeButton.setText(sfApplication.getContext().getResources().getString(R.string.user_count_down_timer_reset_text));
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setClickable(false);
            // Integer division drops the fraction: 119500 ms shows "119s".
            codeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * Writes the role under "extra_role", the key onCreate reads.
     */
    public static void start(Context c, boolean role) {
        Intent i = new Intent(c, FindPasswordActivity.class);
        i.putExtra("extra_role", role);
        c.startActivity(i);
    }
}
