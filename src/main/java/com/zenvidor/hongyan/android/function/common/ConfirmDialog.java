package com.zenvidor.hongyan.android.function.common;

import android.content.Context;

/**
 * A CommonDialog asking to confirm a step (e.g. a large payment).
 */
public class ConfirmDialog extends CommonDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
