/*
 * Asked for more items; answers through the DataLoadListener it is passed.
 */
package com.renrerel.devkit.recyclerview;

public interface LoadMoreListener {
    void onLoadMore(DataLoadListener callBack);
}
