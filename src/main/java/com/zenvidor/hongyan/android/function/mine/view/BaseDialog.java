package com.zenvidor.hongyan.android.function.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zenvidor.hongyan.android.R;

/**
 * Base of the app's custom dialogs: no title, and the window is sized in onStart, once the content
 * view is set, through setDialogWidthAndHeight, which subclasses override.
 */
public class BaseDialog extends Dialog {
    /**
     * The context the dialog was made with (getContext() gives a theme wrapper around it).
     */
    protected Context context;

    public BaseDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setDialogWidthAndHeight();
    }

    /**
     * Centred, 85% of the screen width, as high as the content.
     */
    protected void setDialogWidthAndHeight() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
