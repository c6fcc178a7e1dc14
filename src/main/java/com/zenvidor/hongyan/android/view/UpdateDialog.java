package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.view.View;

/**
 * Offers a new app version: title, what changed, update and (unless required) cancel.
 */
public class UpdateDialog extends CommonDialog {

    public UpdateDialog(Context context) {
        super(context);
        showCancelButton();
    }

    public void setContent(CharSequence content) {
        setMessage(content);
    }

    /** A required update offers no cancel. */
    public void hideCancelButton() {
        negativeView.setVisibility(View.GONE);
    }
}
