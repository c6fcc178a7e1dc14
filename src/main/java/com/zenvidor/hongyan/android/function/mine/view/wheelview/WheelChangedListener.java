package com.zenvidor.hongyan.android.function.mine.view.wheelview;

/**
 * Told when a wheel's current item changes.
 */
public interface WheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
