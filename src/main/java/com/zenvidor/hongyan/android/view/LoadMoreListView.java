/*
 * Watches scrolling through a listener installed in the constructor and calls onLoadMore while the
 * last row is on screen, remembering the row count at which it asked.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for the next page when the user scrolls to its last row, once for each
 * row count.
 */
public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private int requestedAtCount = -1;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling setOnScrollListener on this view later would replace this listener and stop
        // load-more requests.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // E.g. 20 rows with rows 12 to 19 visible: 12 + 8 >= 20, so it asks and records
                // 20. It asks again only once the count changes, and a list that fits on one
                // screen never asks.
                if (loadMoreListener != null && totalItemCount > 0 && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != requestedAtCount && totalItemCount > visibleItemCount) {
                    requestedAtCount = totalItemCount;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }
}
