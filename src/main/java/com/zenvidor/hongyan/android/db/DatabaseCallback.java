package com.zenvidor.hongyan.android.db;

/**
 * Result of a delete job: the number of rows deleted.
 */
public interface DatabaseCallback {

    void onResult(int rows);
}
