package com.zenvidor.hongyan.android.function.mine.view.wheelview;

/**
 * Told when the user starts and stops scrolling a wheel.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
