/*
 * Builds a two-button dialog with an optional title and optional content, configured through a
 * fluent builder. The CommonDialog2 constructor inflates dialog_style_1 and looks up its four text
 * views right away. That lets CommonDialogBuilder.build() fill or hide them before the dialog is
 * shown; onCreate attaches the same root view later, when the dialog is first shown. Each button
 * runs its optional OnButtonClickListener and then dismisses the dialog. Because onCreate turns
 * off back-press and outside-touch cancelling, those two buttons are the way this class closes the
 * dialog.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;

public class CommonDialog2 extends BaseDialog{
    /**
     * Inflated in the constructor but only set as the content view in onCreate, so the public
     * views below can be edited before show().
     */
    private View rootView;
    public TextView titleView;
    public TextView contentView;
    public TextView negativeView;
    public TextView positiveView;

    public CommonDialog2(Context context) {
        // Theme id 0 is handed to BaseDialog unchanged.
        this(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside the window do not close the dialog; only the builder's
        // button handlers call dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A transparent window background means only the inflated layout's own background is
        // visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(rootView);
    }

    /**
     * Constructs a dialog with the specified theme.
     *
     * @param context The context the dialog is to run in.
     * @param themeResId A style resource describing the theme to use for the window.
     */
    public CommonDialog2(Context context, int themeResId) {
        super(context, themeResId);
        rootView  = LayoutInflater.from(context).inflate(R.layout.dialog_style_1, null);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        contentView = (TextView) rootView.findViewById(R.id.tvContent);
        negativeView = (TextView) rootView.findViewById(R.id.tvNegative);
        positiveView = (TextView) rootView.findViewById(R.id.tvPositive);
    }

    /**
     * Only collects texts and listeners; no view is touched until build(), which creates a fresh
     * CommonDialog2 on every call.
     */
    public static class CommonDialogBuilder {
        private String title;
        private String negativeText;
        private String positiveText;
        private CharSequence content;
        private Context context;
        /**
         * Optional; when left null the content view keeps the movement method it already has.
         */
        private MovementMethod movementMethod;
        private OnButtonClickListener negativeListener;
        private OnButtonClickListener positiveListener;

        /**
         *CommonDialog2构造器
         * @param context
         */
        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        //设置标题
        public CommonDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        //设置左键的名称文字和点击监听
        public CommonDialogBuilder setNegativeButton(String negativeText, OnButtonClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        //设置右键的名称文字和点击监听
        public CommonDialogBuilder setPositiveButton(String positiveText, OnButtonClickListener listener) {
            this. positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Pass a LinkMovementMethod when the content carries ClickableSpans, since spans only
         * receive taps through such a method.
         */
        public CommonDialogBuilder setContent(CharSequence charSequence, MovementMethod movementMethod) {
            this.content = charSequence;
            this.movementMethod = movementMethod;
            return this;
        }

        public CommonDialog2 build() {
            final CommonDialog2 dialog = new CommonDialog2(context);

            //设置titleview
            if (TextUtils.isEmpty(title)) {
                dialog.titleView.setVisibility(View.GONE);
            } else {
                dialog.titleView.setVisibility(View.VISIBLE);
                dialog.titleView.setText(title);
            }

            //contentView
            if (TextUtils.isEmpty(content)) {
                dialog.contentView.setVisibility(View.GONE);
            } else {
                dialog.contentView.setVisibility(View.VISIBLE);
                dialog.contentView.setText(content);
                // A null movement method is skipped rather than applied.
                if (movementMethod != null) {
                    dialog.contentView.setMovementMethod(movementMethod);
                }
            }

            //设置左键监听事件
            dialog.negativeView.setText(negativeText);
            dialog.negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onConfirm();
                    }
                    // Dismissal follows even when no listener was set, so a button tap always
                    // closes the dialog.
                    dialog.dismiss();
                }
            });

            //右键按键点击事件
            dialog.positiveView.setText(positiveText);
            dialog.positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onConfirm();
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }

    }

    /**
     * Shared by both buttons; onConfirm fires for the negative button as well as the positive one.
     */
    public interface OnButtonClickListener {
        void onConfirm();
    }

}
