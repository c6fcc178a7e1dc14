/*
 * Screen where the user enters a phone number to claim VIP phone credit. submit trims the input,
 * rejects empty input with a toast, and sends CallChargeApplyRequest. Success shows a toast and
 * closes the screen. Failure shows the error message and leaves the form open for another try. The
 * submitting flag blocks a second request while one is in flight.
 */
package com.zenvidor.hongyan.android.function.buy.callcharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import org.json.JSONObject;

/**
 * 申请领取会员赠送的话费：填写手机号后提交
 */
public class CallChargeApplyActivity extends SystemBarTintActivity {
    private EditText phoneEdit;
    private boolean submitting;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CallChargeApplyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_charge_apply);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(getString(R.string.title_call_charge_apply));
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimming makes whitespace-only input count as empty and keeps surrounding spaces out of
        // the number that is sent.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.tips_input_phone);
            return;
        }
        // The empty check comes first, so empty input still gets its toast while a request is
        // running. Only a valid second tap is dropped.
        if (submitting) {
            return;
        }
        // Set before sending and cleared in both callbacks, so a failed request does not leave the
        // button locked.
        submitting = true;
        new CallChargeApplyRequest(phone, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                submitting = false;
                // If the screen is already closing when the reply arrives, the toast and finish
                // are skipped.
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(R.string.tips_call_charge_applied);
                finish();
            }

            @Override
            public void onError(ErrorCollector error) {
                submitting = false;
                // The error's own message is shown as is. This path has no isFinishing check.
                ToastUtils.showToast(error.getMessage());
            }
        }).put();
    }
}
