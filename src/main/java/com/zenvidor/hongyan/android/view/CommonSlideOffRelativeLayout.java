/*
 * Claims horizontal gestures from its parent and reports single taps. Each event first goes to a
 * GestureDetector, whose only active callback passes a tap to the SingleTapListener. On
 * ACTION_DOWN the layout stops the parent from intercepting and records the start point. Once a
 * move turns clearly vertical the block is lifted, so a vertical scroller above can take over. UP
 * and CANCEL also lift it.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class CommonSlideOffRelativeLayout extends RelativeLayout {
    private float downX;
    private float downY;
    private GestureDetector gestureDetector;
    private float touchSlop;
    private SingleTapListener singleTapListener;

    public interface SingleTapListener{
        void onSingleTap();
    }

    public CommonSlideOffRelativeLayout(Context context) {
        super(context);
        initGestureDetector();
    }

    public CommonSlideOffRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public CommonSlideOffRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        float dx = Math.abs(downX - event.getX());
        float dy = Math.abs(downY - event.getY());
        // Vertical means dy is beyond the touch slop and more than three times dx. Example with
        // slop 24: dx 5, dy 30 gives 6 and hands the gesture back, while dx 15, dy 30 gives 2 and
        // keeps it. dx 0 divides to infinity, which still passes.
        if (dx < dy && dy > touchSlop && dy / dx > 3) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Always calls super, so child views still get the event.
        return super.dispatchTouchEvent(event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnSingleTapListener(SingleTapListener listener){
        this.singleTapListener = listener;
    }

    private void initGestureDetector(){
        // The scaled touch slop is how far, in pixels, a finger may move on this device before it
        // counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector still sees the whole event stream, because its return value is
                // ignored in dispatchTouchEvent.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if(singleTapListener != null){
                    singleTapListener.onSingleTap();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }
}
