/*
 * Dialog showing a tips message with one cancel button. The button closes the dialog and then
 * notifies an optional click listener.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;

/**
 * Name: PullBlackDialog
 * Description: 黑名单对话框
 */
public class PullBlackDialog extends BaseDialog {
    private TextView tipsView;
    private Button cancelButton;
    private View.OnClickListener cancelListener;

    public PullBlackDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and views exist only after onCreate, which Dialog runs on first show or
        // create, so setTips must be called after that.
        setContentView(R.layout.pull_black_dialog);
        tipsView = (TextView) findViewById(R.id.tips_tv);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then forwards the click to cancelListener when one is set.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }

    public void setTips(int resId) {
        tipsView.setText(resId);
    }
}
