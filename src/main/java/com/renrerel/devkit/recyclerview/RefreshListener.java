/*
 * Asked to refresh; answers through the DataView it is passed.
 */
package com.renrerel.devkit.recyclerview;

public interface RefreshListener {
    void onRefresh(DataView view);
}
