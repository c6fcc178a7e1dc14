/*
 * Process-wide single access point for a disk-backed string cache plus a few in-memory values. The
 * first getInstance call builds the instance, which reads saved preferences and opens a CacheStore
 * over a FileBackend at the data cache path. Every later call returns that same instance and
 * ignores its context argument. Strings are stored as bytes through the store, either
 * synchronously or with a CacheCallback, and read back through ByteStringCodec.
 */
package com.zenvidor.hongyan.android.cache;

import android.content.Context;

import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.utils.diskcache.CacheCallback;
import com.zenvidor.hongyan.android.utils.diskcache.CacheStore;
import com.zenvidor.hongyan.android.utils.diskcache.codec.ByteStringCodec;
import com.zenvidor.hongyan.android.utils.diskcache.storage.FileBackend;

import java.util.HashMap;

/**
 *         Util type class helping access cache
 */

public class CacheManager {
    /**
     * Both type fields start at -1 and change only through their setters; they are held in memory
     * only.
     */
    private int draftType = -1;
    private String commentDraft;
    private CacheStore store;
    private int videoType = -1;
    private static CacheManager instance;

    private CacheManager(Context context) {
        new HashMap<String, String>();
        markVideoFirstComplete(context);
        loadCommentDraft(context);
        store = new CacheStore(new FileBackend(
                AppConstants.StoragePaths.dataCachePath));
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances.
     */
    public synchronized static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public int getDraftType() {
        return draftType;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setDraftType(int type) {
        draftType = type;
    }

    public void setVideoType(int type) {
        videoType = type;
    }

    /**
     * Leaves commentDraft null when no text has been saved under the comment_draft preferences.
     */
    private void loadCommentDraft(Context context) {
        PreferenceHelper spf = PreferenceHelper.get(context,
                "comment_draft", Context.MODE_PRIVATE);
        String temp = spf.getString("key_comment_text",
                (String) null);
        if (temp != null) {
            spf.getLong("key_comment_time", 0L);
            commentDraft = temp;
        }
    }

    public void markVideoFirstComplete(Context context) {
        PreferenceHelper spf = PreferenceHelper.get(context,
                "video", Context.MODE_PRIVATE);
        spf.getBoolean("key_video_first_complete", true);
    }

    /**
     * value.getBytes() uses the platform default charset, and a null value throws before anything
     * is stored.
     */
    public void saveString(String key, String value) {
        store.put(key, value.getBytes());
    }

    public void saveStringAsync(String key, String value, CacheCallback callback) {
        store.putAsync(key, value.getBytes(), callback);
    }

    /**
     * Returns null both when the key is absent and when the store yields no bytes; only non-null
     * bytes are decoded.
     */
    public String getString(String key) {
        String result = null;
        if (store.contains(key)) {
            byte[] bytes = store.get(key);
            if (bytes == null) {
                return null;
            }
            result = ByteStringCodec.decode(bytes);
        }
        return result;
    }

    public void getStringAsync(String key, CacheCallback callback) {
        store.getAsync(key, callback);
    }

    CacheStore getStore() {
        return store;
    }
}
