/*
 * Builds a simple confirm dialog from the dialog_common layout, with a title, a description, an OK
 * button, an optional cancel button and an optional no-ask link. The constructor looks up the
 * views once and hides the title and the cancel button. Callers then fill in text and click
 * listeners through the setters. A click on either button dismisses the dialog before passing the
 * click on to the listener stored for that button.
 */
package com.zenvidor.hongyan.android.function.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;

public class CommonDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;

    private TextView okButton;
    private TextView cancelButton;

    /**
     * Each is held until a click and may stay null, in which case a click only dismisses the
     * dialog.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public CommonDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_common);

        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        okButton = (TextView) findViewById(R.id.btn_ok);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        // Title and cancel start hidden and appear only once a setTitle or setCancelButton call
        // shows them.
        titleView.setVisibility(View.GONE);
        cancelButton.setTextColor(0xFFABABBA);
        cancelButton.setVisibility(View.GONE);

        // Both buttons go through onClick below, which tells them apart by view id.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setDescription(int descResId) {
        descView.setText(descResId);
    }

    public void setOkTextColor(int textColor){
        if (okButton != null){
            okButton.setTextColor(textColor);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so the dialog closes whichever button was pressed and whether or
        // not a listener is set.
        dismiss();
        if (v.getId() == R.id.btn_cancel) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        } else if (v.getId() == R.id.btn_ok) {
            if (okListener != null) {
                okListener.onClick(v);
            }
        }
    }

    @Override
    public void setTitle(int titleResId) {
        // Unlike the CharSequence overload, this one always makes the title visible.
        titleView.setText(titleResId);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setDescription(CharSequence desc) {
        descView.setText(desc);
    }

    public void setCancelButton(CharSequence text,
                                View.OnClickListener listener) {
        cancelListener = listener;
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
        // The divider is recomputed after every button change, because showing this button may
        // leave both buttons visible.
        updateButtonLine();
    }

    public void setOkButton(CharSequence text, View.OnClickListener listener) {
        okListener = listener;
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(text);
        updateButtonLine();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the title row, and any other text shows it.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setCancelButton(int textId, View.OnClickListener listener) {
        cancelListener = listener;
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(textId);
        updateButtonLine();
    }

    public void setOkButton(int textId, View.OnClickListener listener) {
        okListener = listener;
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(textId);
        updateButtonLine();
    }

    // The divider between the buttons only shows when both buttons are visible
    private void updateButtonLine() {
        if (okButton.getVisibility() == View.VISIBLE && cancelButton.getVisibility() == View.VISIBLE) {
            findViewById(R.id.line).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    public void setNoAskListener(View.OnClickListener listener) {
        // The no-ask link is looked up here rather than in the constructor, and it becomes visible
        // only when a listener is attached. Its click goes straight to that listener and does not
        // dismiss the dialog.
        TextView tvNoAsk = (TextView) findViewById(R.id.tv_no_ask);
        tvNoAsk.setVisibility(View.VISIBLE);
        tvNoAsk.setOnClickListener(listener);
    }
}
