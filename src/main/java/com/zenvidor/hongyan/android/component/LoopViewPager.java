package com.zenvidor.hongyan.android.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can turn its pages by itself, one every interval and from the last back to the
 * first, and whose swiping can be switched off.
 */
public class LoopViewPager extends ViewPager {

    private boolean scrollable = true;
    private boolean boundaryCaching;
    private long interval = 3000;
    private boolean looping;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (!looping || getAdapter() == null || getAdapter().getCount() == 0) {
                return;
            }
            int next = getCurrentItem() + 1;
            setCurrentItem(next >= getAdapter().getCount() ? 0 : next, next < getAdapter().getCount());
            postDelayed(this, interval);
        }
    };

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: the user cannot swipe between pages. */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Whether the first and last page views are kept; this pager keeps the adapter's own pages
     * and only records the choice.
     */
    public void setBoundaryCaching(boolean caching) {
        boundaryCaching = caching;
    }

    /** Time between page turns in ms. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startLoop() {
        stopLoop();
        looping = true;
        postDelayed(nextPage, interval);
    }

    public void stopLoop() {
        looping = false;
        removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
