/*
 * Runs the registration screen, where the user enters a phone number, a password and an SMS code
 * and then submits them. Text watchers on the three fields recompute whether the next button looks
 * active and is clickable. A single debounced click listener sends either the code request or the
 * register request, showing the loading frame while each runs. When the code request succeeds, a
 * countdown on the code button blocks repeat requests. A successful registration stores the
 * account and phone, marks the user as not logged in, and moves on to RegisterInfoActivity.
 */
package com.zenvidor.hongyan.android.function.account.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.request.SmsCodeRequest;
import com.zenvidor.hongyan.android.function.account.request.TokenLoginRequest;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import org.json.JSONObject;

public class RegisterActivity extends SystemBarTintActivity implements View.OnFocusChangeListener {

    private Button nextButton;
    private TextView codeButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView loginText;
    private FrameLayout loadingFrame;

    /**
     * Created afresh after each successful code request and cancelled in onDestroy; null until the
     * first code has been sent.
     */
    private ResendCodeTimer countDownTimer;

    /**
     * Preference store that receives the registered phone number and the login flag after
     * registration succeeds.
     */
    private PreferenceHelper helper;

    private ImageView clearAccountIcon;
    private ImageView clearPasswordIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Fetched before initView so the helper is ready before any click can reach the register
        // callback that uses it.
        helper = PreferenceHelper.getInstance(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to codeButton after the activity is gone;
        // the null check covers a screen closed before any code was requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Takes this activity off the shared ActivityStack so the stack no longer holds it once it
        // is destroyed.
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * One listener serves every clickable view and dispatches on the view id; it is a
     * DebouncedClickListener, so handling goes through onSingleClick.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == R.id.btn_register_next) {
                // Only an empty code is rejected here; the length rules are applied separately by
                // updateNextButtonState through the button's clickable state.
                if (codeInput.getText().length() <= 0) {
                    ToastUtils.showToast(R.string.user_register_input_code_hint);
                    return;
                }
                // Disabling the button while the request is in flight blocks a second submission;
                // both callbacks turn it back on.
                nextButton.setEnabled(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard so the loading frame is not covered while the request
                // runs.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                loadingFrame.setVisibility(View.VISIBLE);
                // Sends the trimmed phone, password and code to the register endpoint; the
                // listener below handles the outcome.
                TokenLoginRequest request = new TokenLoginRequest(ApiUrls.apiUrl("register"),
                        phoneInput.getText().toString().trim(),
                        passwordInput.getText().toString().trim(),
                        codeInput.getText().toString().trim(), new ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        nextButton.setEnabled(true);
                        loadingFrame.setVisibility(View.GONE);
                        // Stores the server's account data first, then overrides the login flag
                        // both in memory and in preferences, so the user leaves this screen
                        // registered but not logged in.
                        AccountManager.getInstance().updateAccount(data);
                        helper.putString("phone", phoneInput.getText().toString());
                        helper.commit();
                        AccountManager.getInstance().getAccount().setIsLogin(false);
                        helper.putBoolean("isLogin", false);
                        helper.commit();
                        // RegisterInfoActivity is started before finish, so back navigation from
                        // it does not return to this form.
                        startActivity(new Intent(RegisterActivity.this, RegisterInfoActivity.class));
                        finish();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        nextButton.setEnabled(true);
                        loadingFrame.setVisibility(View.GONE);
                        ImageCropper.showMessage(error.getMessage());
                    }
                });
                request.put();
            } else if (view.getId() == R.id.btn_register_code) {
                String phoneNumber = phoneInput.getText().toString().trim();
                // The phone must be non-empty, accepted by ImageCropper.isMobileNumber and at
                // least 11 characters long; if any check fails the click does nothing and shows no
                // message.
                if (phoneNumber != null && !phoneNumber.equals("")) {
                    if (ImageCropper.isMobileNumber(phoneNumber)) {
                        if (phoneNumber.length() >= 11) {
                            // Only request a new code when no countdown is running
                            if (codeButton.getText().toString().equals(getResources().getString(R.string.user_count_down_timer_reset_text))
                                    || codeButton.getText().toString().equals(getResources().getString(R.string.user_register_button_text))) {
                                loadingFrame.setVisibility(View.VISIBLE);
                                SmsCodeRequest request = new SmsCodeRequest(
                                        ApiUrls.apiUrl("czjs_s"),
                                        phoneNumber,
                                        new ResponseListener<JSONObject>() {
                                            @Override
                                            public void onSuccess(JSONObject data) {
                                                codeInput.requestFocus();
                                                loadingFrame.setVisibility(View.GONE);
                                                // 120000 ms counted in 1000 ms steps gives a
                                                // two-minute lock that counts down about once per
                                                // second.
                                                countDownTimer = new ResendCodeTimer(120000, 1000);
                                                countDownTimer.start();
                                            }
                                            @Override
                                            public void onError(ErrorCollector error) {
                                                loadingFrame.setVisibility(View.GONE);
                                                ImageCropper.showMessage(error.getMessage());
                                            }
                                        });
                                request.put();
                            }
                        }
                    }
                }
            } else if (view.getId() == R.id.tv_register_login) {
                finish();
            } else if (view.getId() == R.id.iv_clear_account) {
                phoneInput.setText("");
            } else if (view.getId() == R.id.iv_clear_password) {
                passwordInput.setText("");
            }
        }
    };

    private void initView() {
        // The title bar is set up before the fields are looked up; initListeners must run after
        // every findViewById because the listeners use these fields.
        SimpleActionBar mTitleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.user_register_text);
        mTitleBar.showBackButton();

        nextButton = (Button) findViewById(R.id.btn_register_next);
        codeButton = (TextView) findViewById(R.id.btn_register_code);
        phoneInput = (EditText) findViewById(R.id.edit_register_phone_number);
        passwordInput = (EditText) findViewById(R.id.edit_register_password);
        codeInput = (EditText) findViewById(R.id.edit_register_code);
        loginText = (TextView) findViewById(R.id.tv_register_login);
        loadingFrame = (FrameLayout) findViewById(R.id.loading_frame);
        clearAccountIcon = (ImageView) findViewById(R.id.iv_clear_account);
        clearPasswordIcon = (ImageView) findViewById(R.id.iv_clear_password);
        // Drawable alpha runs from 0 to 255, so 100 makes the clear icons' backgrounds partly
        // see-through.
        clearAccountIcon.getBackground().setAlpha(100);
        clearPasswordIcon.getBackground().setAlpha(100);

        initListeners();
    }

    private void initListeners() {
        nextButton.setOnClickListener(clickListener);
        codeButton.setOnClickListener(clickListener);
        loginText.setOnClickListener(clickListener);
        // setOnClickListener above makes the button clickable, so this line turns that off again
        // until updateNextButtonState finds all three fields valid.
        nextButton.setClickable(false);
        phoneInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);
        phoneInput.addTextChangedListener(new PhoneTextWatcher());
        codeInput.addTextChangedListener(new CodeTextWatcher());
        passwordInput.addTextChangedListener(new PasswordTextWatcher());
        clearAccountIcon.setOnClickListener(clickListener);
        clearPasswordIcon.setOnClickListener(clickListener);
    }

    /**
     * Enables the next button only when the phone is exactly 11 characters, the password is 6 to
     * 20 characters and the code is at least 4. For example, a phone of 11 digits, a password of 5
     * and a code of 4 stays disabled, while a password of 6 enables it. The background switches
     * along with the clickable state.
     */
    private void updateNextButtonState() {
        int phoneNumber = phoneInput.getText().length();
        int passwordNumber = passwordInput.getText().length();
        if (phoneNumber == 11 && passwordNumber >= 6 && passwordNumber <= 20 && codeInput.getText().length() >= 4) {
            nextButton.setBackgroundResource(R.drawable.user_edit_button_code_shape);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.user_edit_button_next_shape);
            nextButton.setClickable(false);
        }
    }

    /**
     * Inner class so it can update codeButton of the enclosing activity.
     */
    class ResendCodeTimer extends CountDownTimer {

        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restoring exactly the reset string is what lets the code button's click check accept
            // a new request.
            codeButton.setText(sfApplication.getContext().getResources().getString(R.string.user_count_down_timer_reset_text));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division by 1000 drops the remainder, so 45500 ms left shows as "45s".
            codeButton.setText("" + millisUntilFinished / 1000 + "s");
        }
    }

    // Hides the hint while a field has focus, keeping it in the tag to restore later
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The hint saved in the tag on focus gain is put back from the same tag when focus is
        // lost, one field at a time.
        if (v.getId() == R.id.edit_register_phone_number) {
            if (hasFocus) {
                String hint = phoneInput.getHint().toString();
                phoneInput.setTag(hint);
                phoneInput.setHint("");
            } else {
                String hint = phoneInput.getTag().toString();
                phoneInput.setHint(hint);
            }
        } else if (v.getId() == R.id.edit_register_password) {
            if (hasFocus) {
                String hint = passwordInput.getHint().toString();
                passwordInput.setTag(hint);
                passwordInput.setHint("");
            } else {
                String hint = passwordInput.getTag().toString();
                passwordInput.setHint(hint);
            }
        } else if (v.getId() == R.id.edit_register_code) {
            if (hasFocus) {
                String hint = codeInput.getHint().toString();
                codeInput.setTag(hint);
                codeInput.setHint("");
            } else {
                String hint = codeInput.getTag().toString();
                codeInput.setHint(hint);
            }
        }
    }

    /**
     * Shows the clear icon only while the phone field holds text, then rechecks the next button on
     * every change.
     */
    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() > 0) {
                clearAccountIcon.setVisibility(View.VISIBLE);
            } else {
                clearAccountIcon.setVisibility(View.GONE);
            }
            updateNextButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Does the same for the password field and its clear icon, so the button state tracks every
     * edit.
     */
    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() > 0) {
                clearPasswordIcon.setVisibility(View.VISIBLE);
            } else {
                clearPasswordIcon.setVisibility(View.GONE);
            }
            updateNextButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The code field has no clear icon, so its only job is to recheck the next button.
     */
    private class CodeTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
