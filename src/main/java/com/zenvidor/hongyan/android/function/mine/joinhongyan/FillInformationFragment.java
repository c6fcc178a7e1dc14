/*
 * Collects a name, phone number, SMS verification code, password and optional invitation code for
 * one step of the join flow. Text watchers on the first four fields switch the next button between
 * enabled and disabled. The get-code button sends a verification-code request; once it succeeds, a
 * 60-second countdown relabels the button. The next button checks every field and sends a
 * PhoneRegisterRequest with the phone and code; only on success are all five values handed to the
 * host activity through JoinStepListener.onAuthInfoSubmitted.
 */
package com.zenvidor.hongyan.android.function.mine.joinhongyan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.mine.request.PhoneRegisterRequest;
import com.zenvidor.hongyan.android.function.mine.request.SendVerifyCodeRequest;
import com.zenvidor.hongyan.android.utils.CommonUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;

import java.util.Timer;
import java.util.TimerTask;

public class FillInformationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach. The cast there throws ClassCastException if the host activity does not
     * implement JoinStepListener.
     */
    private JoinStepListener stepListener;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText inviteCodeEdit;

    private Button getCodeButton;
    private Button nextButton;

    /**
     * Holds the running countdown so that onDestroy can cancel it. It is null before the first
     * code is sent and after destroy.
     */
    private SendCodeCountDownTimer countDownTimer;

    private void bindListeners() {
        nameEdit.addTextChangedListener(new InputChangeWatcher());
        phoneEdit.addTextChangedListener(new InputChangeWatcher());
        codeEdit.addTextChangedListener(new InputChangeWatcher());
        passwordEdit.addTextChangedListener(new InputChangeWatcher());
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        //请求焦点
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        // The soft keyboard is requested 500 ms later from a java.util.Timer, so the call runs on
        // the timer's background thread after onCreateView has returned the view.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameEdit, 0);
            }

        }, 500);
    }


    /**
     * The button becomes clickable, with the code-button background, when name, phone and code
     * each hold at least one character. The password term passes for any length, so the 6 to 20
     * limit is enforced only in onClick.
     */
    private void refreshNextButton() {
        if (nameEdit.getText().length() > 0
                && phoneEdit.getText().length() > 0
                && passwordEdit.getText().length() >= 0
                && codeEdit.getText().length() > 0) {
            nextButton.setBackgroundResource(R.drawable.user_edit_button_code_shape);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.user_edit_button_next_shape);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        stepListener = (JoinStepListener) activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code_btn:
                final String phone = phoneEdit.getText().toString();
                if (null == phone || phone.equals("")) {
                    CommonUtils.showToast(getString(R.string.str_phone_is_null));
                } else if (!CommonUtils.isMobileNumber(phone)) {
                    CommonUtils.showToast(getString(R.string.str_phone_not_correct));
                } else if (getCodeButton.getText().toString().equals(getResources().getString(R.string.user_count_down_timer_reset_text))
                        || getCodeButton.getText().toString().equals(getResources().getString(R.string.user_register_button_text))) {
                    requestVerifyCode(phone);
                }
                break;
            case R.id.next_step_btn:
                // Checks run in order, and the first failure shows its toast and returns. For
                // example, "  Li  " trims to "Li", which has length 2 and passes the name check.
                final String name = nameEdit.getText().toString().trim();
                if (name.length() < 2) {
                    CommonUtils.showToast(getString(R.string.str_name_less_2));
                    return;
                }
                if (name.length() > 10) {
                    CommonUtils.showToast(getString(R.string.str_name_more_10));
                    return;
                }

                final String phone2 = phoneEdit.getText().toString().trim();
                if (null == phone2 || phone2.equals("")) {
                    CommonUtils.showToast(getString(R.string.str_phone_is_null));
                    return;
                }
                if (!CommonUtils.isMobileNumber(phone2)) {
                    CommonUtils.showToast(getString(R.string.str_phone_correct));
                    return;
                }

                final String verifyCode = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    CommonUtils.showToast(getString(R.string.str_ver_code_is_null));
                    return;
                }

                // The password is not trimmed, so spaces count toward the 6 to 20 character range;
                // a 21-character password fails at the upper bound.
                final String password = passwordEdit.getText().toString();
                if (password.length() < 6) {
                    CommonUtils.showToast(getString(R.string.str_password_less_6));
                    return;
                }

                if (password.length() > 20) {
                    CommonUtils.showToast(getString(R.string.str_password_more_20));
                    return;
                }

                // The invitation code is optional and not validated; an empty field passes an
                // empty string.
                final String inviteCode = inviteCodeEdit.getText().toString().trim();

                // Only the phone and code go to the server here. The name, password and invitation
                // code travel on to the host only after this request succeeds.
                SecureRequest request = new PhoneRegisterRequest(phone2, verifyCode, new SecureRequest.ResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (stepListener != null) {
                            // The values are passed in the order name, phone, code, password,
                            // invitation code, and the host stores them by position.
                            stepListener.onAuthInfoSubmitted(name.trim(), phone2, verifyCode, password, inviteCode);
                        }
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        CommonUtils.showToast(error.getMessage());
                    }
                });
                request.put();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_information, container, false);
        bindViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise change
        // getCodeButton after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    private void bindViews(View view) {
        nameEdit = (EditText) view.findViewById(R.id.name_et);
        phoneEdit = (EditText) view.findViewById(R.id.phone_et);
        codeEdit = (EditText) view.findViewById(R.id.valide_code_et);
        passwordEdit = (EditText) view.findViewById(R.id.password_et);
        inviteCodeEdit = (EditText) view.findViewById(R.id.invitation_et);
        getCodeButton = (Button) view.findViewById(R.id.get_code_btn);
        nextButton = (Button) view.findViewById(R.id.next_step_btn);
    }

    /**
     * Only onTextChanged acts; it re-evaluates the next button after every edit to a watched
     * field.
     */
    private class InputChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            refreshNextButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * On success, focus moves to the code field and a 60,000 ms countdown ticking every 1,000 ms
     * starts. On error the server message is shown and the label stays unchanged, so the user can
     * tap again.
     */
    private void requestVerifyCode(String phone) {
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(phone, new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                codeEdit.requestFocus();
                countDownTimer = new SendCodeCountDownTimer(60 * 1000, 1000);
                countDownTimer.start();
            }

            @Override
            public void onError(ErrorCollector error) {
                CommonUtils.showToast(error.getMessage());
            }
        });
        request.put();
    }

    class SendCodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SendCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restoring the reset text is what lets onClick accept another code request.
            getCodeButton.setText(sfApplication.getContext().getResources().getString(R.string.user_count_down_timer_reset_text));
            getCodeButton.setBackgroundResource(R.drawable.icon_get_code_normal);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms left shows "59s". The pressed background
            // stays until onFinish.
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
            getCodeButton.setBackgroundResource(R.drawable.icon_get_code_press);
        }
    }

}
