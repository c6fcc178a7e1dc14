/*
 * Shows a short tip banner that slides in, stays for three seconds and slides out. show starts the
 * enter animation unless a cycle is already running; the animation listener makes the view visible
 * when entry starts, starts the ExitTimer when entry ends, and hides the view when the exit
 * animation ends. The animating flag covers the whole cycle, from enter start to exit end, so
 * calls to show during it are ignored.
 */
package com.zenvidor.hongyan.android.function.voicechat.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

import java.lang.ref.WeakReference;

public class RedEnvelopePrepareView extends LinearLayout implements Animation.AnimationListener {
    private TextView tipsView;
    private ExitTimer countdown;
    private Animation enterAnimation, exitAnimation;
    private View containerView;
    private boolean animating;

    public RedEnvelopePrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // One listener serves both animations, so each callback checks which one fired.
        if (animation == enterAnimation) {
            setVisibility(VISIBLE);
            animating = true;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == enterAnimation) {
            countdown.start();
        } else {
            animating = false;
            setVisibility(GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The seconds value fills the placeholder in the prepare text, for example 5 gives that string
     * with 5 in it.
     */
    public void setTips(int seconds) {
        tipsView.setText(String.format(getContext().getString(R.string.red_envelop_prepare_text), seconds));
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = inflater.inflate(R.layout.layout_red_envelope, this, true);
        tipsView = (TextView) containerView.findViewById(R.id.tv_envelope_tips);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_enter_in);
        enterAnimation.setAnimationListener(this);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_exit_out);
        exitAnimation.setAnimationListener(this);
        // 3000 ms in all with 1000 ms ticks; onTick is empty, so only the finish matters.
        countdown = new ExitTimer(3000, 1000, this);
    }

    public void show() {
        if (!animating) {
            containerView.startAnimation(enterAnimation);
        }
    }

    private static class ExitTimer extends CountDownTimer {
        /**
         * Weak reference so a pending timer does not keep the view reachable.
         */
        private WeakReference<RedEnvelopePrepareView> viewRef;

        public ExitTimer(long millisInFuture, long countDownInterval, RedEnvelopePrepareView view) {
            super(millisInFuture, countDownInterval);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Starts the exit animation; its end callback then hides the view and clears
            // animating.
            if (viewRef.get() != null) {
                RedEnvelopePrepareView view = viewRef.get();
                view.containerView.startAnimation(view.exitAnimation);
            }
        }
    }
}
