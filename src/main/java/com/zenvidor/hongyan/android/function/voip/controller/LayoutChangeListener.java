/*
 * Animates a gift row into place once it has been laid out, so its widths are real. It hides the
 * count images, slides the info block in from its own width to the left over 300 ms, and slides
 * and fades the gift image in 100 ms later; when the info slide ends, SlideEndListener hands the
 * row to the controller to pop in the count.
 */
package com.zenvidor.hongyan.android.function.voip.controller;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.zenvidor.hongyan.android.R;

class LayoutChangeListener implements View.OnLayoutChangeListener {

    final LiveAnimationController2 controller;
    final View target;
    final int position;

    LayoutChangeListener(LiveAnimationController2 animationController, View actor, int position) {
        this.controller = animationController;
        this.target = actor;
        this.position = position;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
            oldRight, int oldBottom) {
        // One-shot: removed at once so later relayouts, such as popInView making the count
        // visible, do not restart the entrance.
        target.removeOnLayoutChangeListener(this);
        target.findViewById(R.id.count_container).setVisibility(View.GONE);
        View infoLayout = target.findViewById(R.id.info_layout);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(infoLayout, "translationX", -infoLayout.getWidth(), 0);
        animator.setDuration(300);
        animator.setInterpolator(controller.interpolator);
        SlideEndListener listener = new SlideEndListener(this);
        animator.addListener(listener);
        animator.start();

        View gift = target.findViewById(R.id.gift);
        gift.setAlpha(0);
        // The gift image starts at the info block's left edge, e.g. info 300 px wide and gift 60
        // px start at -240.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(gift, "translationX", -(infoLayout.getWidth() - gift
                .getWidth()), 0);
        animator2.setDuration(300);
        animator2.setInterpolator(controller.interpolator);
        ObjectAnimator showALpha = ObjectAnimator.ofFloat(gift, "alpha", 0f, 1f);
        showALpha.setDuration(300);
        AnimatorSet giftShow = new AnimatorSet();
        giftShow.playTogether(animator2, showALpha);
        giftShow.setStartDelay(100);
        giftShow.setDuration(300);
        giftShow.start();
    }
}
