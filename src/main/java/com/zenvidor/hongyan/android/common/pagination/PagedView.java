/*
 * Callbacks a PagedLoader uses to show the first page, appended pages, errors, and the end of the
 * list.
 */
package com.zenvidor.hongyan.android.common.pagination;

import java.util.List;

public interface PagedView<T> {

    void showError(String errorMessage);

    void appendItems(List<T> items, int countNewItems);

    void showLoadMoreError(String errorMessage);

    void showFirstPage(List<T> items, int countNewItems);

    /**
     * 没有更多
     */
    void showNoMoreData();
}
