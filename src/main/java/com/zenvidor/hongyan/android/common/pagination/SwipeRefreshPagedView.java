/*
 * Implements PagedView by passing the whole accumulated list to an ItemsCallback on the first page
 * and on each append. It stops the SwipeRefreshLayout's spinner after every outcome. Item counts
 * and error messages go unused.
 */
package com.zenvidor.hongyan.android.common.pagination;

import android.support.v4.widget.SwipeRefreshLayout;

import java.util.List;

public class SwipeRefreshPagedView<T> implements PagedView<T> {

    private ItemsCallback<T> itemsCallback;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Starts true and is checked before each delivery to the callback.
     */
    private boolean deliverResults = true;

    public SwipeRefreshPagedView(ItemsCallback<T> callback,
                                 SwipeRefreshLayout swipeRefreshLayout) {
        itemsCallback = callback;
        refreshLayout = swipeRefreshLayout;
    }

    private void stopRefreshing() {
        // A null layout is allowed and skipped, but itemsCallback has no null check.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void stopRefreshingOnError(String errorMessage) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showError(String errorMessage) {
        stopRefreshingOnError(errorMessage);
    }

    @Override
    public void appendItems(List<T> items, int countNewItems) {
        if (deliverResults) {
            itemsCallback.onItems(items);
        }
        stopRefreshing();
    }

    @Override
    public void showFirstPage(List<T> items, int countNewItems) {
        if (deliverResults) {
            itemsCallback.onItems(items);
        }
        stopRefreshing();
    }

    @Override
    public void showNoMoreData() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showLoadMoreError(String errorMessage) {
        stopRefreshingOnError(errorMessage);
    }
}
