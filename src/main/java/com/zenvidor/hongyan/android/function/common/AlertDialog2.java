package com.zenvidor.hongyan.android.function.common;

import android.content.Context;
import android.view.View;

import com.zenvidor.hongyan.android.view.CommonDialog;

/**
 * A notice built on CommonDialog: a message and one or two buttons, the title optional.
 */
public class AlertDialog2 extends CommonDialog {

    public AlertDialog2(Context context) {
        super(context);
        contentView.setVisibility(View.VISIBLE);
    }

    /** Nothing to wire beyond the buttons' own listeners. */
    public void initListeners() {
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void hideCancelButton() {
        negativeView.setVisibility(View.GONE);
    }

    /** Only the confirm button is offered. */
    public void setSingleButton() {
        hideCancelButton();
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setPositiveClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setPositiveClickListener(listener);
    }
}
