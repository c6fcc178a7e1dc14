package com.zenvidor.hongyan.android.view.listener;

/**
 * Vertical scrolling of a LoadMoreRecyclerView, for screens whose bars follow the list. A listener
 * implements the callbacks it needs: onScrolled hands on to onUpDownScroll and onScrollIdle to
 * onScrollEnd; onScroll gets each step with the list's total offset.
 */
public interface OnUpDownScrollListener {

    /** dx, dy: this step's scroll in px; offset: the list's total vertical scroll in px. */
    default void onScroll(int dx, int dy, int offset) {
    }

    /** dy is this step's scroll in px (positive when the list moves up). */
    default void onScrolled(int firstVisiblePosition, int dy, int lastVisiblePosition) {
        onUpDownScroll(0, dy, firstVisiblePosition);
    }

    /**
     * scrollDis is left 0 by onScrolled's default; dyConsume is this step's scroll in px and
     * toolBarPosition the first visible item.
     */
    default void onUpDownScroll(int scrollDis, int dyConsume, int toolBarPosition) {
    }

    /** The list came to rest. */
    default void onScrollIdle() {
        onScrollEnd();
    }

    default void onScrollEnd() {
    }
}
