/*
 * Callback a refresh answers through: show items, show emptiness, or error.
 */
package com.renrerel.devkit.recyclerview;

import java.util.List;

public interface DataView<T> {
    void showData(List<T> data);
    void showEmpty();
    void onError();
}
