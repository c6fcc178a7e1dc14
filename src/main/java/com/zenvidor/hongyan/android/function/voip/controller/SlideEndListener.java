/*
 * Links the info slide-in to the count pop: when the animator ends, the controller's popInView
 * bounces the same row's count container for its slot, which then plays the next queued send or
 * schedules the slide-out.
 */
package com.zenvidor.hongyan.android.function.voip.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zenvidor.hongyan.android.R;

class SlideEndListener extends AnimatorListenerAdapter {
    final LayoutChangeListener layoutListener;

    SlideEndListener(LayoutChangeListener layoutChangeListener) {
        layoutListener = layoutChangeListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layoutListener.controller.popInView(layoutListener.target.findViewById(R.id
                .count_container), layoutListener.position);
    }
}
