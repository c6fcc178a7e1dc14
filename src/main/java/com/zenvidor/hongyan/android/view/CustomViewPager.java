package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager inside a list item that tells its owner while a finger is on it, so the list and a
 * pull-to-refresh around it leave the swipe to the pager.
 */
public class CustomViewPager extends ViewPager {

    /** A listener implements one of the two names; onSwipeLockChanged hands on to onSwipeLock. */
    public interface OnSwipeLockListener {
        default void onSwipeLockChanged(boolean locked) {
            onSwipeLock(locked);
        }

        default void onSwipeLock(boolean locked) {
        }
    }

    private OnSwipeLockListener swipeLockListener;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeLockListener(OnSwipeLockListener listener) {
        swipeLockListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeLockListener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                swipeLockListener.onSwipeLockChanged(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swipeLockListener.onSwipeLockChanged(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
