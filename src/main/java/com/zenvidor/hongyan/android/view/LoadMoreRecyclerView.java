/*
 * Tracks scrolling with one listener added in the constructor. Each scroll adds dy to a running
 * offset, passes the first and last visible positions and the offset to an optional
 * OnUpDownScrollListener, and on downward scrolls checks whether the last item is visible. A
 * load-more request is made only after setOnLoadMoreListener or an enabling method has run, and at
 * most once per adapter item count. resetLoadMore clears that record and the offset for a list
 * loaded anew.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.zenvidor.hongyan.android.view.listener.OnUpDownScrollListener;

/**
 * A RecyclerView that asks for the next page when the user scrolls down to its last item, once
 * for each item count, and reports vertical scrolling to screens whose bars follow the list.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    /**
     * False until a listener is set or enableLoadMore is called, directly or through one of its
     * aliases.
     */
    private boolean loadMoreEnabled;
    /** The item count at the last load-more request; the next one waits for a new count. */
    private int requestedAtCount = -1;
    private OnUpDownScrollListener upDownScrollListener;
    /**
     * Sum of every dy since construction, resetLoadMore or scrollToItem(0); it counts scrolled
     * distance rather than reading a measured position.
     */
    private int scrollOffset;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;
                int first = findFirstVisiblePosition();
                int last = findLastVisiblePosition();
                if (upDownScrollListener != null) {
                    upDownScrollListener.onScrolled(first, dy, last);
                    upDownScrollListener.onScroll(dx, dy, scrollOffset);
                }
                // Only downward scrolls check, so scrolling up never triggers a request.
                if (dy > 0) {
                    checkLoadMore(last);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    if (upDownScrollListener != null) {
                        upDownScrollListener.onScrollIdle();
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        loadMoreEnabled = true;
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    public void setupLoadMore() {
        enableLoadMore();
    }

    public void setupScrollTracking() {
        enableLoadMore();
    }

    /** Forgets the last request, so the next scroll to the end asks again (a list loaded anew). */
    public void resetLoadMore() {
        requestedAtCount = -1;
        scrollOffset = 0;
    }

    public void scrollToItem(int position) {
        scrollToPosition(position);
        // Only a jump to the top resets the offset; for other positions the offset keeps its
        // earlier sum.
        if (position == 0) {
            scrollOffset = 0;
        }
    }

    public void setOnUpDownScrollListener(OnUpDownScrollListener listener) {
        upDownScrollListener = listener;
    }

    private void checkLoadMore(int lastVisible) {
        Adapter adapter = getAdapter();
        if (!loadMoreEnabled || loadMoreListener == null || adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        // E.g. 20 items with last visible position 19: 19 >= 19 and 20 differs from the recorded
        // count, so it requests and records 20. With 0 items nothing is asked.
        if (count > 0 && lastVisible >= count - 1 && count != requestedAtCount) {
            requestedAtCount = count;
            loadMoreListener.onLoadMore();
        }
    }

    private int findFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            // Starts from the first span's position, or from NO_POSITION for an empty array, and
            // keeps the smallest.
            int min = positions.length > 0 ? positions[0] : NO_POSITION;
            for (int p : positions) {
                min = Math.min(min, p);
            }
            return min;
        }
        return NO_POSITION;
    }

    private int findLastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too.
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            // Starts at NO_POSITION (-1) and keeps the largest span position.
            int max = NO_POSITION;
            for (int p : positions) {
                max = Math.max(max, p);
            }
            return max;
        }
        // Other layout managers give NO_POSITION, so load-more never fires for them: -1 is below
        // count - 1 for any non-empty list.
        return NO_POSITION;
    }
}
