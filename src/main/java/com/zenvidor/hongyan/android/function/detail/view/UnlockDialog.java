/*
 * A dialog with no title, one message and cancel and confirm buttons. The caller sets the text and
 * both click handlers. Neither button dismisses the dialog on its own, so a handler that should
 * close it must call dismiss.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * 解锁更多照片的提示：文字加取消/确定两个按钮
 */
public class UnlockDialog extends Dialog {

    private TextView messageText;
    private View cancelButton;
    private View confirmButton;

    public UnlockDialog(Context context) {
        super(context);
        // Must run before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unlock);
        messageText = (TextView) findViewById(R.id.tv_unlock_message);
        cancelButton = findViewById(R.id.btn_unlock_cancel);
        confirmButton = findViewById(R.id.btn_unlock_confirm);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
