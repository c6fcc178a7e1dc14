/*
 * Shows a non-cancelable tips dialog with a title, content text, an optional failure icon and a
 * close button. Instances come only from create(). The private constructor already wires all the
 * views, so withTitle, withContent and withFailIcon can be chained straight after create().
 * Tapping close notifies the OnTipsClickListener, if there is one, and then dismisses the dialog.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;

public class InfoTipsDialog extends BaseDialog implements View.OnClickListener {

    private ImageView titleIcon;
    private TextView titleView, contentView;
    private Button closeButton;
    private OnTipsClickListener listener;

    private InfoTipsDialog(Context context, OnTipsClickListener listener) {
        super(context);
        setCancelable(false);
        // The layout is set in the constructor rather than in onCreate, so the findViewById calls
        // below already find their views.
        setContentView(R.layout.dialog_info_tips);
        this.listener = listener;
        this.titleView = (TextView)findViewById(R.id.tv_title);
        this.contentView = (TextView)findViewById(R.id.tv_content);
        closeButton = (Button)findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        titleIcon = (ImageView)findViewById(R.id.iv_title);
        titleIcon.setOnClickListener(this);
    }

    public static InfoTipsDialog create(Context context, OnTipsClickListener listener) {
        return new InfoTipsDialog(context, listener);
    }

    public InfoTipsDialog withTitle(String title) {
        this.titleView.setText(title);
        return this;
    }

    public InfoTipsDialog withContent(String content) {
        this.contentView.setText(content);
        return this;
    }

    public InfoTipsDialog withFailIcon() {
        this.titleIcon.setImageResource(R.drawable.ic_dialog_info_fail);
        return this;
    }

    // 监听关闭按钮的回调
    public interface OnTipsClickListener {
        void onTipsClick(InfoTipsDialog dialog, View view);
    }

    @Override
    public void onClick(View v) {
        // The title icon also routes here, but only btn_close has a case, so taps on the icon do
        // nothing.
        switch (v.getId()) {
            case R.id.btn_close:
                if (listener != null) {
                    // The listener runs before dismiss(), so it still receives the dialog while it
                    // is showing.
                    listener.onTipsClick(InfoTipsDialog.this, v);
                }
                dismiss();
                break;
        }
    }
}
