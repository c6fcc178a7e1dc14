/*
 * Lets the owner veto paging for each touch event: both touch hooks ask takenByOwner. It answers
 * yes when paging is switched off or the delegate returns 1 from either method, and the pager then
 * neither takes the gesture from its children nor scrolls.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose owner may take touches from it: the delegate's shouldBlock (1) stops paging
 * for a touch, shouldIntercept (1) swallows a touch the owner acted on; setPageEnable(false)
 * stops paging altogether.
 */
public class InterceptedViewPager extends ViewPager {

    public interface InterceptDelegate {
        int shouldIntercept(MotionEvent event);

        int shouldBlock(MotionEvent event);
    }

    private InterceptDelegate delegate;
    private boolean pageEnable = true;

    public InterceptedViewPager(Context context) {
        super(context);
    }

    public InterceptedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(InterceptDelegate delegate) {
        this.delegate = delegate;
    }

    public void setPageEnable(boolean enable) {
        pageEnable = enable;
    }

    private boolean takenByOwner(MotionEvent ev) {
        if (!pageEnable) {
            return true;
        }
        // shouldBlock is asked first, and shouldIntercept only when shouldBlock does not return 1;
        // any value other than 1 means no.
        return delegate != null && (delegate.shouldBlock(ev) == 1 || delegate.shouldIntercept(ev) == 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (takenByOwner(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (takenByOwner(ev)) {
            // Consuming the event keeps it from ViewPager's own handling, so no page drag starts.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
