/*
 * Builds a prompt dialog in code: a white 280dp panel with a hidden icon, a title, a message and
 * two equal-width buttons, plus a close mark in the frame's top corner. Setters called after
 * construction change the text, colors, icon and backgrounds of these views, and several
 * differently named setters forward to the same one. Each button first dismisses the dialog and
 * then calls its listener method, whose defaults pass down a chain; cancelling with the back key
 * reaches onDismiss with a null view.
 */
package com.zenvidor.hongyan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * A prompt with an optional icon, a title, a message, a negative and a positive button and a close
 * button. Any button closes the dialog and then tells the listener; going back out of it counts as
 * a dismissal.
 */
public class ActionDialog extends Dialog {

    /**
     * Callers implement the one naming of each button they use; each default hands on to the next
     * naming, so any of them is reached.
     */
    public interface ActionDialogListener {
        /**
         * The positive button enters here; unless it is overridden, the call passes to
         * onConfirmClick and then to onConfirm, which does nothing, so overriding any one of the
         * three receives the click.
         */
        default void onPositiveClick(ActionDialog dialog, View view) {
            onConfirmClick(dialog, view);
        }

        default void onConfirmClick(ActionDialog dialog, View view) {
            onConfirm(dialog, view);
        }

        default void onConfirm(ActionDialog dialog, View view) {
        }

        /**
         * The negative button follows the same chain: onNegativeClick, then onCancelClick, then an
         * empty onCancel.
         */
        default void onNegativeClick(ActionDialog dialog, View view) {
            onCancelClick(dialog, view);
        }

        default void onCancelClick(ActionDialog dialog, View view) {
            onCancel(dialog, view);
        }

        default void onCancel(ActionDialog dialog, View view) {
        }

        /**
         * Unless onCloseClick or onClose is overridden, the close button ends in onDismiss, the
         * same method the back key reaches.
         */
        default void onCloseClick(ActionDialog dialog, View view) {
            onClose(dialog, view);
        }

        default void onClose(ActionDialog dialog, View view) {
            onDismiss(dialog, view);
        }

        /** The dialog was closed without a button (back key, or the close button by default). */
        default void onDismiss(ActionDialog dialog, View view) {
        }
    }

    /**
     * Set by the constructor before buildViews runs; the click lambdas read it when a button is
     * clicked and skip the call when it is null.
     */
    private final ActionDialogListener listener;
    private LinearLayout panel;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private TextView negativeButton;
    private TextView positiveButton;

    public static ActionDialog create(Context context, ActionDialogListener listener) {
        return new ActionDialog(context, listener);
    }

    public ActionDialog(Context context, ActionDialogListener listener) {
        super(context);
        this.listener = listener;
        // Removing the window title has to come before setContentView, which buildViews calls at
        // its end; Android throws if a window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buildViews(context);
        // Only cancel(), for example from the back key, fires this; the buttons use dismiss(),
        // which does not, so a button click never also reaches onDismiss through here.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (ActionDialog.this.listener != null) {
                    ActionDialog.this.listener.onDismiss(ActionDialog.this, null);
                }
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels, truncating the result; at density 2.0, dp(20)
     * is 40 px and dp(280) is 560 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private void buildViews(Context context) {
        FrameLayout root = new FrameLayout(context);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(dp(20), dp(20), dp(20), dp(16));
        panel.setBackgroundColor(Color.WHITE);
        // The panel is 280dp wide and as tall as its content; the close mark is added to the same
        // frame later, so it is drawn on top of the panel.
        root.addView(panel, new FrameLayout.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(context);
        // The icon takes no space until setIcon makes it visible.
        iconView.setVisibility(View.GONE);
        panel.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, dp(8), 0, dp(8));
        panel.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(Color.parseColor("#666666"));
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, 0, 0, dp(16));
        panel.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        panel.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        negativeButton = newButton(context, R.string.cancel, Color.parseColor("#666666"));
        positiveButton = newButton(context, R.string.confirm, Color.parseColor("#FF4A85"));
        // A width of 0 with weight 1 on each button splits the row evenly between the two
        // 40dp-high buttons.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, dp(40), 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, dp(40), 1));

        TextView closeButton = new TextView(context);
        closeButton.setText("\u00D7");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeButton.setPadding(dp(10), dp(4), dp(10), dp(4));
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        root.addView(closeButton, closeParams);

        // Each button dismisses the dialog before calling the listener, so whatever the listener
        // shows or opens comes after this dialog has closed.
        negativeButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onNegativeClick(this, v);
            }
        });
        positiveButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onPositiveClick(this, v);
            }
        });
        closeButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCloseClick(this, v);
            }
        });
        setContentView(root);
    }

    private TextView newButton(Context context, int textRes, int color) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public void showDialog() {
        show();
    }

    /**
     * Overrides Dialog.setTitle so that titles go into the panel's title view, because the window
     * has no title bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void withTitle(CharSequence title) {
        setTitle(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setContentText(CharSequence content) {
        setContent(content);
    }

    public void setMessage(CharSequence content) {
        setContent(content);
    }

    public void setMessageText(CharSequence content) {
        setContent(content);
    }

    public void withContent(CharSequence content) {
        setContent(content);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }

    public void setMessageColor(int color) {
        setContentColor(color);
    }

    /** The picture above the title. */
    public void setIcon(int resId) {
        // Setting any icon also makes it visible; none of these setters hides it again.
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setIconRes(int resId) {
        setIcon(resId);
    }

    public void setIconResource(int resId) {
        setIcon(resId);
    }

    public void setHeadIcon(int resId) {
        setIcon(resId);
    }

    public void setBackgroundResource(int resId) {
        // The resource replaces the panel's white background color.
        panel.setBackgroundResource(resId);
    }

    public void setBackgroundRes(int resId) {
        setBackgroundResource(resId);
    }

    public void setDialogBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setNegativeButton(int textColor, String text, int backgroundRes) {
        styleButton(negativeButton, textColor, text, backgroundRes);
    }

    public void setPositiveButton(int textColor, String text, int backgroundRes) {
        styleButton(positiveButton, textColor, text, backgroundRes);
    }

    /**
     * The new background replaces the button's own, and the default buttons have none.
     */
    private void styleButton(TextView button, int textColor, String text, int backgroundRes) {
        button.setTextColor(textColor);
        button.setText(text);
        button.setBackgroundResource(backgroundRes);
    }
}
