/*
 * Receives each batch of newly loaded items, not the whole accumulated list.
 */
package com.zenvidor.hongyan.android.common.pagination;

import java.util.List;

/***
 * 新加载条目的监听器
 */
public abstract class ItemListener<T> {
    public abstract void onItems(List<T> data);
}
