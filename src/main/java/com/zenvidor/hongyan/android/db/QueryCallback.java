package com.zenvidor.hongyan.android.db;

import android.database.Cursor;

/**
 * Result of a query job; the cursor is null when the query threw. Implementers override either
 * name.
 */
public interface QueryCallback {

    default void onResult(Cursor cursor) {
        onQueryResult(cursor);
    }

    default void onQueryResult(Cursor cursor) {
    }
}
