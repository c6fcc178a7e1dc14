package com.zenvidor.hongyan.android.function.common;

import android.content.Context;
import android.view.View;

import com.zenvidor.hongyan.android.view.CommonDialog;

/**
 * A message with a title and one button; a button without a listener only closes it.
 */
public class MessageDialog extends CommonDialog {

    public MessageDialog(Context context) {
        super(context);
        contentView.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setPositiveText(text);
        if (listener != null) {
            setPositiveClickListener(listener);
        }
    }
}
