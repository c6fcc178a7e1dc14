package com.zenvidor.hongyan.android.cache;

import com.zenvidor.hongyan.android.application.sfApplication;

/**
 * Housekeeping of the data cache that CacheManager keeps (cached list replies).
 */
public class DataCacheManager {

    private static final DataCacheManager instance = new DataCacheManager();

    public static DataCacheManager getInstance() {
        return instance;
    }

    /** Waits until the cache writes queued so far are on disk. */
    public void save() {
        CacheManager.getInstance(sfApplication.getContext()).getStore().flush();
    }

    /** Drops the in-memory copies; entries are read again from disk when asked for. */
    public void clearMemoryCache() {
        CacheManager.getInstance(sfApplication.getContext()).getStore().clearMemory();
    }
}
