/*
 * Dialog that reuses the shut-up layout but replaces its text with a no-network tip and a
 * reconnect label. The caller attaches the retry action, and pressing back also finishes the
 * activity that hosts the dialog.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;

/**
 * 无网络提示框
 */

public class NoNetworkDialog  extends BaseDialog {

    private TextView tipsText;
    private Button retryButton;
    public NoNetworkDialog(Context context) {
        super(context);
    }

    private void initViews() {
        tipsText = (TextView) findViewById(R.id.shut_up_tips);
        retryButton = (Button) findViewById(R.id.ikonw_btn);
        tipsText.setText(R.string.str_no_newworking_tips);
        retryButton.setText(R.string.str_connect_again);
    }

    /**
     * retryButton is found only in initViews during onCreate, so this must be called after the
     * dialog has been created, otherwise the button is still null.
     */
    public void setRetryListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    /**
     * After the normal back handling closes the dialog, the dialog's context is cast to Activity
     * and finished, so back leaves the screen rather than only the dialog.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ((Activity)context).finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_shut_up_dialog);
        initViews();
    }
}
