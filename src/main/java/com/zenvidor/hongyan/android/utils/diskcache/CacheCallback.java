package com.zenvidor.hongyan.android.utils.diskcache;

/**
 * Result of an asynchronous cache read or write, on a background thread: the entry's bytes, or
 * null when it is missing or could not be written.
 */
public interface CacheCallback {

    void onResult(String key, byte[] data);
}
