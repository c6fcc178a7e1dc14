/*
 * Collects a withdrawal amount and submits it, showing the WeChat avatar and nickname of the
 * payee. onCreate wires the amount field so that every edit recomputes the submit button's enabled
 * state, and starts loadUserInfo. loadUserInfo falls back to the stored account's picture and name
 * if the WeChat lookup fails. A submit disables the button and sends the trimmed amount. On
 * success it posts WithdrawalsSuccessEvent for MyProfitActivity and finishes; on error the button
 * state is recomputed from the input.
 */
package com.zenvidor.hongyan.android.function.withdrawals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.withdrawals.event.WithdrawalsSuccessEvent;
import com.zenvidor.hongyan.android.function.withdrawals.request.HongbaoWithdrawRequest;
import com.zenvidor.hongyan.android.function.withdrawals.request.WeixinUserInfoRequest;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

public class WithdrawalsActivity extends SystemBarTintActivity implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;
    private EditText amountInput;
    private TextView submitButton;

    /**
     * The amount goes out as trimmed text with no numeric parsing in this class.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // Disabled before the put so repeated taps cannot send a second request while one is
            // pending.
            submitButton.setEnabled(false);
            HongbaoWithdrawRequest request = new HongbaoWithdrawRequest(amountInput.getText().toString().trim(), new SecureRequest.ResponseListener<Void>() {
                @Override
                public void onSuccess(Void response) {
                    // The caller learns of success through this event rather than an activity
                    // result, since start does not use startActivityForResult.
                    sfApplication.postEvent(new WithdrawalsSuccessEvent());
                    finish();
                }

                @Override
                public void onError(ErrorCollector error) {
                    ToastUtils.showToast(error.getMessage());
                    updateSubmitState();
                }
            });
            request.put();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.wechat_withdrawals);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        amountInput = (EditText) findViewById(R.id.edit_amount);
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // Only onTextChanged acts; the submit button's state before the first edit comes from the
        // layout.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadUserInfo();
    }

    private void loadUserInfo() {
        WeixinUserInfoRequest request = new WeixinUserInfoRequest(new SecureRequest.ResponseListener<WeixinUserInfoRequest.WeixinUserInfoBean>() {
            @Override
            public void onSuccess(WeixinUserInfoRequest.WeixinUserInfoBean response) {
                // Both callbacks skip view updates once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                ImageLoader.displayImage(response.getHeadimgurl(), avatarView);
                nameView.setText(response.getNickname());
            }

            @Override
            public void onError(ErrorCollector error) {
                if (isFinishing()) {
                    return;
                }
                // Fallback source for the avatar and name when the WeChat info request fails.
                AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                ImageLoader.displayImage(accountInfo.getHeader(), avatarView);
                nameView.setText(accountInfo.getNickname());
            }
        });
        request.put();
    }

    /**
     * Enabled when the trimmed input is non-empty: "  " disables it, " 50 " enables it.
     */
    private void updateSubmitState() {
        submitButton.setEnabled(amountInput.getText().toString().trim().length() > 0);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawalsActivity.class);
        context.startActivity(intent);
    }
}
