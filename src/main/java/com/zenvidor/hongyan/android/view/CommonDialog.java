/*
 * Turns the title, message and two button views inherited from CommonDialog2 into a dialog set up
 * by calls after construction. The constructor hides three of the views and gives both buttons a
 * dismiss handler. Each text setter shows the view it fills, and each listener setter replaces the
 * dismiss handler. Many methods are extra names that forward to one setter or return the same
 * view, so a change in behaviour belongs in the method they call.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The two-button dialog of CommonDialog2 filled in step by step: title, message and cancel button
 * start hidden and show once set up or given a text. A button without a listener closes the
 * dialog; with one, the listener decides.
 */
public class CommonDialog extends CommonDialog2 {

    public CommonDialog(Context context) {
        super(context);
        titleView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        negativeView.setVisibility(View.GONE);
        // The click-listener setters below replace these default listeners instead of adding to
        // them, so a listener set there must call dismiss() itself if the dialog should close.
        negativeView.setOnClickListener(v -> dismiss());
        positiveView.setOnClickListener(v -> dismiss());
    }

    /**
     * Only the title is shown here; the message and cancel button keep their visibility.
     */
    public void initViews() {
        titleView.setVisibility(View.VISIBLE);
    }

    public void showTitle() {
        titleView.setVisibility(View.VISIBLE);
    }

    public void setupContent() {
        contentView.setVisibility(View.VISIBLE);
    }

    public void initButtons() {
        showCancelButton();
    }

    public void setupButtons() {
        showCancelButton();
    }

    public void showCancelButton() {
        negativeView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets text on titleView without calling super, so the window's own title is left as it is;
     * the view is shown here even though the constructor hid it.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setMessage(CharSequence message) {
        contentView.setText(message);
        contentView.setVisibility(View.VISIBLE);
    }

    public void setNegativeText(CharSequence text) {
        negativeView.setText(text);
        negativeView.setVisibility(View.VISIBLE);
    }

    public void setCancelText(CharSequence text) {
        setNegativeText(text);
    }

    /**
     * This class never hides the positive button, so unlike the other text setters this one leaves
     * visibility alone.
     */
    public void setPositiveText(CharSequence text) {
        positiveView.setText(text);
    }

    public void setConfirmText(CharSequence text) {
        setPositiveText(text);
    }

    public TextView getNegativeButton() {
        return negativeView;
    }

    public TextView getCancelButton() {
        return negativeView;
    }

    public TextView getPositiveButton() {
        return positiveView;
    }

    public TextView getConfirmButton() {
        return positiveView;
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positiveView.setOnClickListener(listener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        setPositiveClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setPositiveClickListener(listener);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        negativeView.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        setNegativeClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        setNegativeClickListener(listener);
    }
}
