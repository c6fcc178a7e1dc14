/*
 * Collects a four-character code and submits it to switch youth mode on or off; the direction
 * comes from the key_turn_on extra. The code view enables confirm once input finishes and disables
 * it when input drops below four characters. Confirm hides the keyboard and calls submitPassword,
 * which sends a YouthModelRequest and reports the outcome to YouthManager. When turning off,
 * onCreate also loads a tip text from YouthWXTipRequest.
 */
package com.zenvidor.hongyan.android.function.youth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.binding.ActivityYouthSetPwdBinding;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.youth.request.YouthModelBean;
import com.zenvidor.hongyan.android.function.youth.request.YouthModelParam;
import com.zenvidor.hongyan.android.function.youth.request.YouthModelRequest;
import com.zenvidor.hongyan.android.function.youth.request.YouthModelWXTipBean;
import com.zenvidor.hongyan.android.function.youth.request.YouthWXTipRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.WindowUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.JsonRequest;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.widget.VerificationCodeView;

public class YouthInputPwdActivity extends IActivity implements View.OnClickListener, VerificationCodeView.OnCodeFinishListener {

    /**
     * Overwritten in onCreate, where a missing extra also gives true.
     */
    private boolean turnOn = true;
    /**
     * Set only by onCodeFinish, so it holds the last complete code even after later edits.
     */
    private String password;
    private ActivityYouthSetPwdBinding binding;

    /**
     * The boolean is stored as key_turn_on, and onCreate reads it back with true as the default.
     */
    public static void startInputPwd(Context context, boolean turnOn) {
        Intent starter = new Intent(context, YouthInputPwdActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("key_turn_on", turnOn);
        context.startActivity(starter);
    }

    private void reportYouthModeResult(boolean success) {
        // Passes true exactly when turnOn equals success. On with success gives true and on with
        // failure gives false; off with success gives false and off with failure gives true.
        YouthManager.getInstance().setYouthMode(this, turnOn == success);
    }

    private void showLoadingDialog() {
        // Closes the activity if it is not already finishing; no dialog is shown here.
        if (!isFinishing()) finish();
    }


    /**
     * Called only in turn-off mode. The tip view is already visible from onCreate, and its text is
     * replaced only when the reply's tips string is non-empty. A failure is logged and never shown
     * to the user.
     */
    private void loadYouthTip() {
        new YouthWXTipRequest(new SecureRequest.ResponseListener<YouthModelWXTipBean>() {
            @Override
            public void onSuccess(YouthModelWXTipBean data) {
                if (!TextUtils.isEmpty(data.getTips())) {
                    binding.tvTips.setText(data.getTips());
                    binding.tvTips.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                Logger.error("get youth model wx tip failed : " + error.toString());

            }
        }).post();
    }

    private void submitPassword() {
        // Rejects an empty password or one shorter than the value getmEtNumber returns. If that
        // value is 4, "12" is rejected and "1234" passes.
        if (TextUtils.isEmpty(password) || password.length() < binding.codeView.getmEtNumber()) {
            ToastUtils.showToast("请输入四位密码");
            return;
        }

        YouthModelParam param = new YouthModelParam();
        param.setRole(0);
        // A status of 1 asks for the mode to be turned on and 0 for it to be turned off; role is
        // always sent as 0.
        param.setStatus(turnOn ? 1 : 0);
        // The code is sent as a number, so leading zeros are lost: "0123" is sent as 123.
        param.setPassword(Integer.parseInt(password));

        new YouthModelRequest(param, new JsonRequest.Listener<YouthModelBean>() {
            @Override
            public void onSuccess(YouthModelBean youthModelBean) {
                boolean success = youthModelBean.isSuccess();
                // YouthManager is told the outcome before any toast appears, whether or not the
                // request succeeded.
                reportYouthModeResult(success);

                // On success the toast uses the string resource for the requested direction; on
                // failure the server's msg replaces it.
                String msg = turnOn ? getString(R.string.youth_mode_on_success) : getString(R.string.youth_mode_off_success);
                if (!success) {
                    msg = youthModelBean.getMsg();
                }
                ToastUtils.showToast(msg);

                // The screen closes only on success, so after a failure the user stays here to try
                // again.
                if (success) showLoadingDialog();
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        }).execute();

    }

    @Override
    public void onClick(View v) {
        if (v == binding.btnConfirm) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hiding the keyboard first keeps it from staying open over the toast or the next
            // screen.
            imm.hideSoftInputFromWindow(binding.codeView.getWindowToken(), 0);
            submitPassword();
        } else if (v == binding.btnBack) {
            if (!isFinishing()) finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowUtils.setFullScreen(this);
        WindowUtils.setStatusBarDarkMode(this, true);
        super.onCreate(savedInstanceState);
        turnOn = getIntent().getBooleanExtra("key_turn_on", true);
        binding = ActivityYouthSetPwdBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // In turn-on mode the tip view is INVISIBLE, so it keeps its layout space. In turn-off
        // mode it is visible, ready for the tip loaded below.
        binding.tvTips.setVisibility(turnOn ? View.INVISIBLE : View.VISIBLE);
        binding.setTurnOn(turnOn);
        // Confirm stays disabled until onCodeFinish fires.
        binding.btnConfirm.setEnabled(false);
        binding.codeView.setOnCodeFinishListener(this);
        binding.btnConfirm.setOnClickListener(this);
        binding.btnBack.setOnClickListener(this);

        if (!turnOn) loadYouthTip();
    }

    @Override
    public void onCodeFinish(View v, String content) {
        this.password = content;
        binding.btnConfirm.setEnabled(true);
    }

    @Override
    public void onCodeChanged(View v, String content) {
        // Any edit that leaves fewer than four characters disables confirm again. password keeps
        // its old value, but it cannot be submitted until a new code finishes.
        if (content.length() < 4) {
            binding.btnConfirm.setEnabled(false);
        }
    }
}
