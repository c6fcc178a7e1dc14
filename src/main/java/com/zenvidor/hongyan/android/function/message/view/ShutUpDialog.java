/*
 * Themed dialog that shows a muted notice in the shut-up layout. A button closes the dialog, and
 * setTips fills the notice text. onCreate sets the layout and binds the views, so setTips only
 * works after the dialog has been created.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * 禁言对话框
 */


public class ShutUpDialog extends Dialog {
    public ShutUpDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private TextView tipsText;
    private Button confirmButton;


    private void initViews() {
        tipsText = (TextView) findViewById(R.id.shut_up_tips);
        confirmButton = (Button) findViewById(R.id.ikonw_btn);
        // The button only closes the dialog and starts no other action.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_shut_up_dialog);
        initViews();

    }

    /**
     * Puts the given text into the str_shut_up format string. tipsText is bound only in onCreate,
     * so this needs the dialog to have been shown first.
     */
    public void setTips(String tips) {
        String tipsMsg = String.format(getContext().getString(R.string.str_shut_up), tips);
        tipsText.setText(tipsMsg);
    }

}
