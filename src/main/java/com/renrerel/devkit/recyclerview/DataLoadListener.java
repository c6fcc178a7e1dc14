/*
 * Callback through which a load-more request reports items, nothing, or failure.
 */
package com.renrerel.devkit.recyclerview;

import java.util.List;

public interface DataLoadListener<T> {
    void onData(List<T> list);
    void onEmpty();
    void onFail();
}
