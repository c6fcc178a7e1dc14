package com.zenvidor.hongyan.android.db;

/**
 * Result of an insert or update job: the new row id or changed row count, -1 on failure.
 * Implementers override either name.
 */
public interface DbInsertCallback {

    default void onResult(OperationType type, long result) {
        onInserted(type, result);
    }

    default void onInserted(OperationType type, long result) {
    }
}
