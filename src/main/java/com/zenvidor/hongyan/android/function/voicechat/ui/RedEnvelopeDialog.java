/*
 * Shows one red envelope at a time in a transparent dialog with a countdown. showEnvelope fills
 * the sender text and avatar, cancels any earlier countdown, resets the open, claimed and expired
 * state, shows the dialog and starts a timer that writes the remaining seconds into counterText
 * once a second. When the timer ends while the dialog is showing, the counter becomes an
 * underlined details link, timeUp is set, and an unclaimed envelope is marked out of date with its
 * open button hidden. All button clicks go to the one listener given to the constructor, and
 * dismiss stops and drops the timer.
 */
package com.zenvidor.hongyan.android.function.voicechat.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

public class RedEnvelopeDialog extends Dialog {
    public ImageView openButton, closeButton;
    public CircleImageView avatarView;
    /**
     * Static, so it is shared by every instance; showing an envelope in any dialog cancels and
     * replaces the timer started by another.
     */
    public static RedEnvelopeCountdown countdownTimer;
    public TextView contentText, counterText, getLabel, outDatedText;
    private final View.OnClickListener clickListener;
    /**
     * Public flags set from outside; claimed is reset on each showEnvelope and decides in onFinish
     * whether the envelope is marked out of date.
     */
    public boolean claimed = false, timeUp = false;
    public LinearLayout getLayout;

    /**
     * Holds the dialog weakly so a running timer does not keep a closed dialog reachable.
     */
    private static class RedEnvelopeCountdown extends CountDownTimer {
        private final long envelopeId;
        private final WeakReference<RedEnvelopeDialog> dialogRef;

        public RedEnvelopeCountdown(long envelopeId, long millisInFuture, RedEnvelopeDialog dialog) {
            super(millisInFuture, 1000);
            this.envelopeId = envelopeId;
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onTick(long millis) {
            // Stops itself once the dialog is gone or hidden. The division truncates, so 4999 ms
            // left shows 4.
            if (dialogRef.get() != null && dialogRef.get().isShowing()) {
                dialogRef.get().counterText.setText((int) (millis / 1000) + "");
            } else {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // Acts only while the dialog is still showing; otherwise nothing changes and timeUp
            // stays false.
            if (dialogRef.get() != null && dialogRef.get().isShowing()) {
                RedEnvelopeDialog dialog = dialogRef.get();
                dialog.counterText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                dialog.counterText.setText(dialog.getContext().getString(R.string.red_envelop_detail));
                if (!dialog.isClaimed()) {
                    dialog.outDatedText.setVisibility(View.VISIBLE);
                    dialog.getLayout.setVisibility(View.GONE);
                    dialog.openButton.setVisibility(View.GONE);
                }
                dialog.timeUp = true;
            }
        }
    }

    public RedEnvelopeDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.transparent_dialog);
        this.clickListener = listener;
        initView();

    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_red_envelope, null);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        avatarView = (CircleImageView) view.findViewById(R.id.iv_icon);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        openButton = (ImageView) view.findViewById(R.id.iv_open);
        getLayout = (LinearLayout) view.findViewById(R.id.ll_get);
        counterText = (TextView) view.findViewById(R.id.tv_counter);
        getLabel = (TextView) view.findViewById(R.id.tv_get);
        outDatedText = (TextView) view.findViewById(R.id.tv_out_dated);

        // One listener serves the close, open and counter clicks, so it has to tell them apart by
        // the clicked view.
        closeButton.setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);
        counterText.setOnClickListener(clickListener);
        setContentView(view);
        setCanceledOnTouchOutside(true);

        // Set Layout
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.red_envelope_width);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.red_envelope_height);
        getWindow().setLayout(width, height);
    }

    public boolean isClaimed() {
        return claimed;
    }


    public void showEnvelope(String userNickname, long envelopeId,
                             long countdownMillis, int sent, int context, String picUrl) {
        contentText.setText(Html.fromHtml(
                String.format(getContext().getString(
                        R.string.red_envelop_message),
                        userNickname)), TextView.BufferType.SPANNABLE);
        counterText.setPaintFlags(1);
        ImageLoader.getInstance().displayImage(picUrl, avatarView);
        // Cancels the shared timer before replacing it, so only the new countdown keeps ticking.
        cancelCountdown();
        countdownTimer = new RedEnvelopeCountdown(envelopeId, countdownMillis, this);
        openButton.setVisibility(View.VISIBLE);
        getLayout.setVisibility(View.GONE);
        outDatedText.setVisibility(View.GONE);
        timeUp = false;
        claimed = false;

        // Skipping show when already visible lets a new envelope replace the current one in place.
        if (!isShowing()) {
            show();
        }
        // Started after show because onTick cancels the timer whenever the dialog is not showing.
        countdownTimer.start();
    }

    public boolean isStaleTimer(long envelopeId) {
        // True only when a timer exists for a different envelope id; after dismiss the timer is
        // null, so this returns false.
        return countdownTimer != null && countdownTimer.envelopeId != envelopeId;
    }

    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void dismiss() {
        // Clearing the reference makes isStaleTimer return false until the next showEnvelope.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.dismiss();
    }
}
