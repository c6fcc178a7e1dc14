/*
 * Keeps an in-memory list of beauty ids that the current account has recorded in the notification
 * view table, and mirrors new ids back to SQLite. The constructor posts a load onto the database
 * worker handler, and saves go through the same handler. Until that load finishes, checkExists
 * queues its callbacks by id and addIds keeps new ids in pendingIds. When the load ends it sets
 * the loaded flag, answers the queued callbacks on the main thread and writes the pending ids in
 * one batch. The id lists and the flag are guarded by the single lock object.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.db.DatabaseHelper;
import com.zenvidor.hongyan.android.db.DbWorkerHandler;
import com.zenvidor.hongyan.android.function.account.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存在缓存中的数据只保存beautyId
 */
public class ContactedBeautyCache {
    private List<String> beautyIds;
    private DatabaseHelper dbHelper;
    private DbWorkerHandler executor;
    /**
     * Written and read under lock; volatile as well, so a plain read also sees the latest value.
     */
    private volatile boolean loaded = false;
    /**
     * Ids added in memory but not yet written; before the load completes they accumulate here, and
     * loadFromDb flushes them.
     */
    private List<String> pendingIds;
    private Object lock = new Object();
    /**
     * Keyed by beauty id, so a second check for the same id before loading replaces the first
     * callback, and only the last one is answered.
     */
    private Map<String, IdCheckCallback> pendingCallbacks;

    private ContactedBeautyCache(Context context) {
        executor = BeautyRecordDb.getInstance(context).getHandler();
        dbHelper = BeautyRecordDb.getInstance(context).getDatabase();
        beautyIds = new ArrayList<>();
        pendingIds = new ArrayList<>();
        pendingCallbacks = new HashMap<>();
        loadAsync();
    }

    private void loadFromDb() {
        // An empty uid skips the query but still marks the cache loaded, leaving it empty so every
        // check answers false.
        String uid = AccountManager.getInstance().getAccountInfo().getUid();
        if (!TextUtils.isEmpty(uid)) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query(DatabaseHelper.notificationViewTable, null,
                    "uid=?", new String[]{uid},
                    null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                int idx_beauty_id = cursor.getColumnIndex("beauty_id");
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(idx_beauty_id);
                        synchronized (lock) {
                            // Skips ids that addIds has already put in the list while the query
                            // was running.
                            if (!beautyIds.contains(id)) {
                                beautyIds.add(id);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) cursor.close();
        }
        // Set before the callbacks run so containsId sees the full list, and so later addIds calls
        // write straight away instead of queuing.
        markLoaded();
        if (pendingCallbacks != null && pendingCallbacks.size() > 0) {
            // Queued callbacks are answered on the main thread, not on the worker that ran the
            // query.
            sfApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyCallbacks();
                }
            });
        }
        // Writes ids that addIds collected before the load finished; saveIds posts them to the
        // same worker, so they run after this load.
        synchronized (lock) {
            if (pendingIds.size() > 0) {
                List<String> ids = new ArrayList<>(pendingIds);
                saveIds(ids);
                pendingIds.clear();
            }
        }
    }

    private void notifyCallbacks() {
        if (pendingCallbacks != null && pendingCallbacks.size() > 0) {
            for (String beautyId : pendingCallbacks.keySet()) {
                IdCheckCallback callback = pendingCallbacks.get(beautyId);
                if (callback != null) {
                    // Each queued id is answered with its membership in the now-loaded list.
                    callback.onResult(beautyId, containsId(beautyId));
                }
            }
            // Cleared so every queued callback fires only once.
            pendingCallbacks.clear();
        }
    }

    private void markLoaded() {
        synchronized (lock) {
            loaded = true;
        }
    }

    private boolean isLoaded() {
        synchronized (lock) {
            return loaded;
        }
    }


    /**
     * Lazy singleton with double-checked creation; the context is used only by the first call.
     */
    public static ContactedBeautyCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactedBeautyCache.class) {
                if (instance == null) {
                    instance = new ContactedBeautyCache(context);
                }
            }
        }
        return instance;
    }

    private void loadAsync() {
        executor.post(new Runnable() {
            @Override
            public void run() {
                loadFromDb();
            }
        });
    }

    public interface IdCheckCallback {
        void onResult(String beautyId, boolean contacted);
    }

    /**
     * A null callback is ignored. Before loading, the callback is queued and answered later on the
     * main thread; after loading, it is answered at once on the caller's thread.
     */
    public void checkExists(String beautyId, IdCheckCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            if (!loaded) {
                pendingCallbacks.put(beautyId, callback);
                return;
            }
        }
        callback.onResult(beautyId, containsId(beautyId));
    }

    private boolean containsId(String beautyId) {
        return beautyIds.contains(beautyId);
    }

    /**
     * avoid duplicate ids
     *
     * @param ids id list
     */
    public void addIds(String... ids) {
        // The check, add and flush all run under one lock so loadFromDb cannot flush pendingIds
        // halfway through.
        synchronized (lock) {
            for (String id : ids) {
                if (!beautyIds.contains(id)) {
                    beautyIds.add(id);
                    pendingIds.add(id);
                }
            }
            // isLoaded takes the same lock again, which Java's reentrant monitors allow. Before
            // loading, the new ids stay in pendingIds for loadFromDb to write.
            if (isLoaded() && pendingIds.size() > 0) {
                List<String> newBeautyIds = new ArrayList<>(pendingIds);
                saveIds(newBeautyIds);
                pendingIds.clear();
            }
        }
    }

    /**
     * Writes every id in one transaction on the worker thread, using replace so a row that
     * conflicts with an existing one is replaced rather than failing. The uid is read when the
     * task runs, not when it was posted.
     */
    private void saveIds(final List<String> newBeautyIds) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                sqLiteDatabase.beginTransaction();
                String uid = AccountManager.getInstance().getAccountInfo().getUid();
                for (String id : newBeautyIds) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("uid", uid);
                    contentValues.put("beauty_id", id);
                    sqLiteDatabase.replace(DatabaseHelper.notificationViewTable, null, contentValues);
                }
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
            }
        });
    }

    /**
     * Drops the lists and the singleton; the next getInstance builds a new cache, which loads
     * again using the uid current at that time.
     */
    public static void release() {
        if (instance != null) {
            instance.pendingIds.clear();
            instance.beautyIds.clear();
            instance.pendingCallbacks.clear();
            instance = null;
        }
    }

    private static ContactedBeautyCache instance;
}
