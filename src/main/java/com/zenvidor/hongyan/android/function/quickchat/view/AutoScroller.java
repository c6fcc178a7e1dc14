/*
 * Runs a RecyclerView as a timed slideshow: a ValueAnimator set to repeat forever acts as the
 * clock, and it smooth-scrolls one whole view width (or height) when it starts and on every
 * repeat. A scroll listener then snaps the child nearest the centre into place whenever scrolling
 * settles. A touch listener keeps userTouching current so the repeat callback can hold back while
 * a finger is down. Attach-state tracking cancels the clock when the view leaves the window and
 * restarts it on return only if it had been started.
 */
package com.zenvidor.hongyan.android.function.quickchat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * 信息自动滚动并对齐到中心
 */
public class AutoScroller {
    private ValueAnimator animator;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Returned from onInterceptTouchEvent; while true the listener claims each gesture, so the
     * RecyclerView neither scrolls by touch nor passes the events to its children.
     */
    private boolean touchLocked;
    /**
     * Set by ACTION_DOWN or ACTION_MOVE, cleared by ACTION_UP or ACTION_CANCEL, and read on every
     * animator repeat.
     */
    private boolean userTouching;

    public AutoScroller(RecyclerView recyclerView, LinearLayoutManager layoutManager, long duration) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        // A one-value animator that repeats forever serves as a timer. Each cycle of duration ms
        // passes the measured width (or height, when vertical) to i().
        animator = ValueAnimator.ofInt(1);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Skipped while a finger is down, and when the adapter has fewer than two items
                // (with none, centring finds no child and would scroll on forever).
                if (!userTouching && recyclerView.getAdapter().getItemCount() > 1) {
                    scrollOnePage();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // There is no userTouching check here, so the first page turn happens as soon as
                // the animator starts, not one duration later.
                super.onAnimationStart(animation);
                if (recyclerView.getAdapter().getItemCount() > 1) {
                    scrollOnePage();
                }
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // Keeps, across one detach, whether the clock had been started, so attaching again
            // restarts only a cycle that was running; it is cleared once used.
            private boolean wasRunning;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (wasRunning) {
                    wasRunning = false;
                    animator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Read before cancel(), because cancelling makes isStarted() return false.
                wasRunning = animator.isStarted();
                animator.cancel();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every settle ends here, whether after a page turn, a fling or a drag. This
                // includes the settle after alignToCenter's own scroll, when the centred child is
                // found again at or near offset 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    alignToCenter();
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // RecyclerView calls an item-touch listener's onTouchEvent only after its
                // intercept has returned true, so touch state is tracked from here as well.
                onTouchEvent(rv, e);
                return AutoScroller.this.touchLocked;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
                    userTouching = true;
                }
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    userTouching = false;
                }
            }
        });
    }

    public void startAutoScroll() {
        // The start is posted 1000 ms later, and this guard checks only an animator already
        // running at the time of the call.
        if (animator.isRunning()) {
            return;
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        }, 1000);
    }

    private void scrollOnePage() {
        // Scrolls by the full measured size, so items that fill the view advance by exactly one;
        // alignToCenter corrects any remainder once the scroll is idle.
        if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            recyclerView.smoothScrollBy(recyclerView.getMeasuredWidth(), 0);
        } else {
            recyclerView.smoothScrollBy(0, recyclerView.getMeasuredHeight());
        }
    }

    /**
     * Picks the child whose centre is closest to the view's centre and scrolls by that signed
     * distance. For example, with a width of 1080, a child at left 500 and width 400 gives 700 -
     * 540 = 160, and the view scrolls 160 forward. align starts at the full width, so only a child
     * closer than one width replaces it. On a tie the earlier child is kept, because the
     * comparison is strict.
     */
    public void alignToCenter() {
        if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            int align = recyclerView.getWidth();
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                int diff = child.getLeft() + child.getWidth() / 2 - recyclerView.getWidth() / 2;
                if (Math.abs(align) > Math.abs(diff)) {
                    align = diff;
                }
            }
            recyclerView.smoothScrollBy(align, 0);
        } else {
            int align = recyclerView.getHeight();
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                int diff = child.getTop() + child.getHeight() / 2 - recyclerView.getHeight() / 2;
                if (Math.abs(align) > Math.abs(diff)) {
                    align = diff;
                }
            }
            recyclerView.smoothScrollBy(0, align);

        }
    }
}
