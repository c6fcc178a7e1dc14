/*
 * Links a WeChat account to the user for withdrawals and returns RESULT_OK to its caller on
 * success. A tap sends a WeChat authorization request tagged with a state string. onAuthSuccess
 * accepts only that state and fetches the WeChat user info with the returned openId and access
 * token, then bindWechat sends its unionid to the server before finishing. The submit button stays
 * disabled while this runs, and every failure path shows a toast and re-enables it.
 */
package com.zenvidor.hongyan.android.function.withdrawals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.withdrawals.request.WeixinUnionIdRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.zenvidor.hongyan.android.wxapi.GetWxUserInfoRequest;
import com.zenvidor.hongyan.android.wxapi.WechatAuthHelper;

public class WechatBindingActivity extends SystemBarTintActivity implements View.OnClickListener, WechatAuthHelper.AuthCallback {
    private TextView submitButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // The button is disabled only when sendAuthRequest reports the request was sent; the
            // same state string is checked again in onAuthSuccess.
            if (WechatAuthHelper.sendAuthRequest("hongyan_wx_bind_hongbao", this)) {
                submitButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_binding);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_wechat_binding);
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Re-enables the button each time the activity stops, so it is usable again after returning
     * even when no auth callback arrives; onAuthSuccess disables it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        submitButton.setEnabled(true);
    }

    /**
     * The caller's request code comes back in its onActivityResult; MyProfitActivity passes 1.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, WechatBindingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAuthSuccess(String state, String accessToken, String openId, String refreshToken) {
        if ("hongyan_wx_bind_hongbao".equals(state)) {
            submitButton.setEnabled(false);
            new GetWxUserInfoRequest(openId, accessToken, new SecureRequest.ResponseListener<GetWxUserInfoRequest.WXUserInfo>() {
                @Override
                public void onSuccess(GetWxUserInfoRequest.WXUserInfo response) {
                    bindWechat(response.getUnionid());
                }

                @Override
                public void onError(ErrorCollector error) {
                    ToastUtils.showToast(R.string.bind_failed);
                    submitButton.setEnabled(true);
                }
            }).post();
        }
    }

    /**
     * Last step of the bind. On success it sets RESULT_OK before finishing so the caller can see
     * the bind; on error it stays open with the button re-enabled for another try.
     */
    private void bindWechat(String unionid) {
        new WeixinUnionIdRequest(unionid, new SecureRequest.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(R.string.bind_failed);
                submitButton.setEnabled(true);
            }
        }).put();
    }

    @Override
    public void onAuthFailure(int errorCode) {
        ToastUtils.showToast(R.string.bind_failed);
        submitButton.setEnabled(true);
    }
}
