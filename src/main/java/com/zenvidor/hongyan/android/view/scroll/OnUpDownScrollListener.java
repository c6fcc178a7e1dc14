package com.zenvidor.hongyan.android.view.scroll;

/**
 * Vertical scrolling of a LoadMoreRecyclerView: each scroll step, and the end of a scroll.
 */
public interface OnUpDownScrollListener {

    /** dx, dy: this step's scroll in px; offset: the list's total vertical scroll in px. */
    void onScroll(int dx, int dy, int offset);

    void onScrollEnd();
}
