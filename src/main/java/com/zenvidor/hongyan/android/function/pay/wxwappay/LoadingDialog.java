/*
 * Builds the dialog fully in the constructor. The layout passed in must hold a TextView with id
 * tv_loading_message, or setMessage throws NullPointerException.
 */
package com.zenvidor.hongyan.android.function.pay.wxwappay;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * A non-cancellable dialog showing the given layout, whose tv_loading_message text shows the
 * progress message.
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(Context context, int layoutRes) {
        super(context);
        // The no-title feature has to be requested before setContentView, because Android throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        setCancelable(false);
        messageView = (TextView) findViewById(R.id.tv_loading_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int messageRes) {
        messageView.setText(messageRes);
    }
}
