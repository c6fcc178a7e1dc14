package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.view.View;

/**
 * The two-button CommonDialog, here used as a confirmation with an optional message.
 */
public class ConfirmDialog extends CommonDialog {

    public ConfirmDialog(Context context) {
        super(context);
        contentView.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        contentView.setVisibility(View.GONE);
    }
}
