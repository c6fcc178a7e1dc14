/*
 * Receives a list of items; SwipeRefreshPagedView passes it the whole accumulated list.
 */
package com.zenvidor.hongyan.android.common.pagination;

import java.util.List;

/***
 * 接收对象监听器
 */
public interface ItemsCallback<T> {
    void onItems(List<T> items);
}
