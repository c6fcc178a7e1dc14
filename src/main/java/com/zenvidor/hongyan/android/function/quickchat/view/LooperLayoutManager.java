package com.zenvidor.hongyan.android.function.quickchat.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 无限循环布局，支持竖向,横向滑动
 **/
public class LooperLayoutManager extends LinearLayoutManager {

    private boolean circular = true;

    public LooperLayoutManager(Context context) {
        this(context, HORIZONTAL, false);
    }

    public LooperLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Adds at most one view ahead of the scroll. It goes after the last child while that child's
     * right edge is below r(), or before the first child while its left edge is at or right of 0.
     * Returns the offset to apply; 0 means stop.
     */
    private int fillHorizontal(int dx, RecyclerView.t recycler, RecyclerView.y state) {

        if (dx > 0) {
            View lastView = d(e() - 1);
            if (lastView == null) {
                return 0;
            }
            int anchorIndex = l(lastView);

            if (lastView.getRight() < r()) {
                View scrap = null;
                // Past the last index the next view comes from index 0, and before index 0 it
                // comes from j() - 1; this is what makes the list loop. Without circular, dx
                // becomes 0 and scrolling stops at the end.
                if (anchorIndex == j() - 1) {
                    if (circular) {
                        scrap = recycler.d(0);
                    } else {
                        dx = 0;
                    }
                } else {
                    scrap = recycler.d(anchorIndex + 1);
                }
                if (scrap == null) {
                    return dx;
                }

                b(scrap);
                a(scrap, 0, 0);
                int width = h(scrap);
                int height = g(scrap);
                // The view is placed flush against the last child's right edge, with its top at 0.
                a(scrap, lastView.getRight(), 0, lastView.getRight() + width, height);
            }
        } else {
            View firstView = d(0);
            if (firstView == null) {
                return 0;
            }
            int anchorIndex = l(firstView);

            if (firstView.getLeft() >= 0) {
                View scrap = null;
                if (anchorIndex == 0) {
                    if (circular) {
                        scrap = recycler.d(j() - 1);
                    } else {
                        dx = 0;
                    }

                } else {
                    scrap = recycler.d(anchorIndex - 1);
                }
                if (scrap == null) {
                    return 0;
                }
                b(scrap, 0);
                a(scrap, 0, 0);
                int width = h(scrap);
                int height = g(scrap);
                a(scrap, firstView.getLeft() - width, 0, firstView.getLeft(), height);
            }
        }

        return dx;
    }

    /**
     * Drops children that have left on the side being scrolled away from. Moving forward, that
     * means a right edge below 0; moving back, a left edge past r().
     */
    private void recycleHorizontal(int dx, RecyclerView.t recycler, RecyclerView.y state) {
        for (int i = 0; i < e(); i++) {
            View child = d(i);
            if (child != null) {
                if (dx > 0) {
                    if (child.getRight() < 0) {
                        a(child, recycler);
                    }
                } else {
                    if (child.getLeft() > r()) {
                        a(child, recycler);
                    }
                }
            }
        }
    }

    /**
     * Vertical mirror of fillHorizontal, using tops and bottoms against 0 and h().
     */
    private int fillVertical(int dy, RecyclerView.t recycler, RecyclerView.y state) {

        if (dy > 0) {
            View lastView = d(e() - 1);
            if (lastView == null) {
                return 0;
            }
            int anchorIndex = l(lastView);
            if (lastView.getBottom() < h()) {
                View scrap = null;
                if (anchorIndex == j() - 1) {
                    if (circular) {
                        scrap = recycler.d(0);
                    } else {
                        dy = 0;
                    }

                } else {
                    scrap = recycler.d(anchorIndex + 1);
                }
                if (scrap == null) {
                    return dy;
                }

                b(scrap);
                a(scrap, 0, 0);
                int width = h(scrap);
                int height = g(scrap);
                a(scrap, 0, lastView.getBottom(), width, lastView.getBottom() + height);
            }
        } else {
            View firstView = d(0);
            if (firstView == null) {
                return 0;
            }
            int anchorIndex = l(firstView);

            if (firstView.getTop() >= 0) {
                View scrap = null;
                if (anchorIndex == 0) {
                    if (circular) {
                        scrap = recycler.d(j() - 1);
                    } else {
                        dy = 0;
                    }
                } else {
                    scrap = recycler.d(anchorIndex - 1);
                }
                if (scrap == null) {
                    return 0;
                }
                b(scrap, 0);
                a(scrap, 0, 0);
                int width = h(scrap);
                int height = g(scrap);
                a(scrap, 0, firstView.getTop() - height, width, firstView.getTop());
            }
        }
        return dy;
    }

    private void recycleVertical(int dy, RecyclerView.t recycler, RecyclerView.y state) {
        for (int i = 0; i < e(); i++) {
            View child = d(i);
            if (child != null) {
                if (dy > 0) {
                    if (child.getBottom() < 0) {
                        a(child, recycler);
                    }
                } else {
                    if (child.getTop() > h()) {
                        a(child, recycler);
                    }
                }
            }
        }
    }

    /**
     * Fill runs before the move so the incoming view is already in place. Recycling runs after, so
     * it sees the new positions. A zero offset skips both.
     */
    @Override
    public int a(int dx, RecyclerView.t recycler, RecyclerView.y state) {
        int realOffset = fillHorizontal(dx, recycler, state);
        if (realOffset == 0) {
            return 0;
        }
        e(-realOffset);
        recycleHorizontal(dx, recycler, state);
        return realOffset;
    }

    @Override
    public int b(int dy, RecyclerView.t recycler, RecyclerView.y state) {
        int realOffset = fillVertical(dy, recycler, state);
        if (realOffset == 0) {
            return 0;
        }
        f(-realOffset);
        recycleVertical(dy, recycler, state);
        return realOffset;
    }

    @Override
    public RecyclerView.LayoutParams c() {
        // -1 is MATCH_PARENT in both directions.
        return new RecyclerView.LayoutParams(-1, -1);
    }

    /**
     * Lays children out from 0 until the used width or height first exceeds r() or h(). The item
     * that crosses the edge is kept. With items 400 wide and r() at 1080, three are placed, ending
     * at 1200. Nothing happens when j() is 0 or below.
     */
    @Override
    public void e(RecyclerView.t recycler, RecyclerView.y state) {
        int childCount = j();
        if (childCount <= 0) {
            return;
        }
        if (state.d()) {
            return;
        }

        a(recycler);
        if (K() == HORIZONTAL) {
            // 水平
            int usedWidth = 0;
            for (int i = 0; i < j(); i++) {
                View child = recycler.d(i);
                b(child);
                a(child, 0, 0);
                int width = h(child);
                int height = g(child);
                a(child, usedWidth, 0, usedWidth + width, height);
                usedWidth += width;
                if (usedWidth > r()) {
                    return;
                }
            }
        } else {
            // 垂直
            int usedHeight = 0;
            for (int i = 0; i < j(); i++) {
                View child = recycler.d(i);
                b(child);
                a(child, 0, 0);
                int width = h(child);
                int height = g(child);
                a(child, 0, usedHeight, width, usedHeight + height);
                usedHeight += height;
                if (usedHeight > h()) {
                    return;
                }

            }
        }
    }


}
