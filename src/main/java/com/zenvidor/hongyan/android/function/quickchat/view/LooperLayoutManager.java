/*
 * A LinearLayoutManager subclass that does its own layout and scrolling so a list can run on past
 * either end. onLayoutChildren places items from position 0 until the viewport is covered. Each
 * scroll call then adds at most one view on the leading side, wrapping from the last position to 0
 * or back while circular is true. It shifts every child by the offset and recycles children that
 * have fully left on the trailing side. The scroll*By method that gets called follows the
 * orientation, through LinearLayoutManager's canScroll checks.
 */
package com.zenvidor.hongyan.android.function.quickchat.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 无限循环布局，支持竖向,横向滑动
 **/
public class LooperLayoutManager extends LinearLayoutManager {

    /**
     * When false, reaching either end makes the fill return 0, which ends the scroll there.
     */
    private boolean circular = true;

    public LooperLayoutManager(Context context) {
        this(context, HORIZONTAL, false);
    }

    public LooperLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Adds at most one view ahead of the scroll. It goes after the last child while that child's
     * right edge is below getWidth(), or before the first child while its left edge is at or right of 0.
     * Returns the offset to apply; 0 means stop.
     */
    private int fillHorizontal(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (dx > 0) {
            View lastView = getChildAt(getChildCount() - 1);
            // No children means nothing can anchor a fill, so the scroll is refused.
            if (lastView == null) {
                return 0;
            }
            int anchorIndex = getPosition(lastView);

            if (lastView.getRight() < getWidth()) {
                View scrap = null;
                // Past the last index the next view comes from index 0, and before index 0 it
                // comes from getItemCount() - 1; this is what makes the list loop. Without circular, dx
                // becomes 0 and scrolling stops at the end.
                if (anchorIndex == getItemCount() - 1) {
                    if (circular) {
                        scrap = recycler.getViewForPosition(0);
                    } else {
                        dx = 0;
                    }
                } else {
                    scrap = recycler.getViewForPosition(anchorIndex + 1);
                }
                // Only the non-circular end case leaves scrap null, and there dx is already 0.
                if (scrap == null) {
                    return dx;
                }

                addView(scrap);
                measureChildWithMargins(scrap, 0, 0);
                int width = getDecoratedMeasuredWidth(scrap);
                int height = getDecoratedMeasuredHeight(scrap);
                // The new child is butted against the last child's right edge, at top 0, with its
                // decorated measured size.
                layoutDecorated(scrap, lastView.getRight(), 0, lastView.getRight() + width, height);
            }
        } else {
            View firstView = getChildAt(0);
            if (firstView == null) {
                return 0;
            }
            int anchorIndex = getPosition(firstView);

            if (firstView.getLeft() >= 0) {
                View scrap = null;
                if (anchorIndex == 0) {
                    if (circular) {
                        scrap = recycler.getViewForPosition(getItemCount() - 1);
                    } else {
                        dx = 0;
                    }

                } else {
                    scrap = recycler.getViewForPosition(anchorIndex - 1);
                }
                if (scrap == null) {
                    return 0;
                }
                addView(scrap, 0);
                measureChildWithMargins(scrap, 0, 0);
                int width = getDecoratedMeasuredWidth(scrap);
                int height = getDecoratedMeasuredHeight(scrap);
                // The new child ends exactly where the first child begins.
                layoutDecorated(scrap, firstView.getLeft() - width, 0, firstView.getLeft(), height);
            }
        }

        // Returns dx as requested whether or not a view was added; the step is not clipped to the
        // width of the content laid out.
        return dx;
    }

    /**
     * Drops children that have left on the side being scrolled away from. Moving forward, that
     * means a right edge below 0; moving back, a left edge past getWidth().
     */
    private void recycleHorizontal(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Walks backwards so that removing a child does not shift the indexes still to be visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != null) {
                if (dx > 0) {
                    // The test is strict: a child whose right edge is exactly 0 stays attached.
                    if (child.getRight() < 0) {
                        removeAndRecycleView(child, recycler);
                    }
                } else {
                    if (child.getLeft() > getWidth()) {
                        removeAndRecycleView(child, recycler);
                    }
                }
            }
        }
    }

    /**
     * Vertical mirror of fillHorizontal, using tops and bottoms against 0 and getHeight().
     */
    private int fillVertical(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (dy > 0) {
            View lastView = getChildAt(getChildCount() - 1);
            if (lastView == null) {
                return 0;
            }
            int anchorIndex = getPosition(lastView);
            if (lastView.getBottom() < getHeight()) {
                View scrap = null;
                if (anchorIndex == getItemCount() - 1) {
                    if (circular) {
                        scrap = recycler.getViewForPosition(0);
                    } else {
                        dy = 0;
                    }

                } else {
                    scrap = recycler.getViewForPosition(anchorIndex + 1);
                }
                if (scrap == null) {
                    return dy;
                }

                addView(scrap);
                measureChildWithMargins(scrap, 0, 0);
                int width = getDecoratedMeasuredWidth(scrap);
                int height = getDecoratedMeasuredHeight(scrap);
                layoutDecorated(scrap, 0, lastView.getBottom(), width, lastView.getBottom() + height);
            }
        } else {
            View firstView = getChildAt(0);
            if (firstView == null) {
                return 0;
            }
            int anchorIndex = getPosition(firstView);

            if (firstView.getTop() >= 0) {
                View scrap = null;
                if (anchorIndex == 0) {
                    if (circular) {
                        scrap = recycler.getViewForPosition(getItemCount() - 1);
                    } else {
                        dy = 0;
                    }
                } else {
                    scrap = recycler.getViewForPosition(anchorIndex - 1);
                }
                if (scrap == null) {
                    return 0;
                }
                addView(scrap, 0);
                measureChildWithMargins(scrap, 0, 0);
                int width = getDecoratedMeasuredWidth(scrap);
                int height = getDecoratedMeasuredHeight(scrap);
                layoutDecorated(scrap, 0, firstView.getTop() - height, width, firstView.getTop());
            }
        }
        return dy;
    }

    /**
     * Vertical mirror of recycleHorizontal: going forward it removes children whose bottom is
     * above 0, and going back those whose top is below getHeight().
     */
    private void recycleVertical(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != null) {
                if (dy > 0) {
                    if (child.getBottom() < 0) {
                        removeAndRecycleView(child, recycler);
                    }
                } else {
                    if (child.getTop() > getHeight()) {
                        removeAndRecycleView(child, recycler);
                    }
                }
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The fill runs before the shift so that the incoming view already exists when the
        // children move.
        int realOffset = fillHorizontal(dx, recycler, state);
        if (realOffset == 0) {
            return 0;
        }
        // A positive dx moves content left. With dx = 30, a child at 1060..1460 moves to
        // 1030..1430.
        offsetChildrenHorizontal(-realOffset);
        // Runs after the shift, so the visibility tests use the new positions.
        recycleHorizontal(dx, recycler, state);
        return realOffset;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int realOffset = fillVertical(dy, recycler, state);
        if (realOffset == 0) {
            return 0;
        }
        offsetChildrenVertical(-realOffset);
        recycleVertical(dy, recycler, state);
        return realOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // -1 is MATCH_PARENT in both dimensions.
        return new RecyclerView.LayoutParams(-1, -1);
    }

    /**
     * Lays children out from 0 until the used width or height first exceeds getWidth() or getHeight(). The item
     * that crosses the edge is kept. With items 400 wide and getWidth() at 1080, three are placed, ending
     * at 1200. Nothing happens when getItemCount() is 0 or below.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int childCount = getItemCount();
        if (childCount <= 0) {
            return;
        }
        // No pre-layout pass is done, so predictive item animations get no earlier positions to
        // work from.
        if (state.isPreLayout()) {
            return;
        }

        // Every full layout starts again from position 0 at offset 0, so a data change or relayout
        // discards the current scroll position.
        detachAndScrapAttachedViews(recycler);
        if (getOrientation() == HORIZONTAL) {
            // 水平
            int usedWidth = 0;
            for (int i = 0; i < getItemCount(); i++) {
                View child = recycler.getViewForPosition(i);
                addView(child);
                measureChildWithMargins(child, 0, 0);
                int width = getDecoratedMeasuredWidth(child);
                int height = getDecoratedMeasuredHeight(child);
                // Padding is not applied; items start at x 0 and top 0.
                layoutDecorated(child, usedWidth, 0, usedWidth + width, height);
                usedWidth += width;
                if (usedWidth > getWidth()) {
                    return;
                }
            }
        } else {
            // 垂直
            int usedHeight = 0;
            for (int i = 0; i < getItemCount(); i++) {
                View child = recycler.getViewForPosition(i);
                addView(child);
                measureChildWithMargins(child, 0, 0);
                int width = getDecoratedMeasuredWidth(child);
                int height = getDecoratedMeasuredHeight(child);
                layoutDecorated(child, 0, usedHeight, width, usedHeight + height);
                usedHeight += height;
                if (usedHeight > getHeight()) {
                    return;
                }

            }
        }
    }


}
