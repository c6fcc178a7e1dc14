/*
 * Keeps an in-memory list of user ids the current account has greeted, backed by a SQLite table
 * filtered by account uid. Creating the single instance posts restore() to the database worker
 * handler. restore() reads the stored ids into cache, resets the greeting count preference to 0,
 * marks loading done, notifies a waiting finish listener on the main thread and writes any ids
 * added meanwhile. add() updates cache at once but leaves new ids in pending until loading is
 * done, and then writes them through persist on the same worker. clear() drops the instance so the
 * next getInstance restores again.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.SayHelloKeys;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.db.DatabaseHelper;
import com.zenvidor.hongyan.android.db.DbWorkerHandler;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.live.view.TimerFinishListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存打过招呼的用户记录
 */
public class SayHelloCache {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile SayHelloCache instance;
    private List<String> cache;
    /**
     * Ids added to cache but not yet handed to persist, kept while loading is unfinished.
     */
    private List<String> pending;
    private DatabaseHelper dbHelper;
    private DbWorkerHandler dbHandler;
    /**
     * Guards cache, pending and loaded across the worker thread and callers.
     */
    private Object lock = new Object();
    private volatile boolean loaded = false;
    private TimerFinishListener finishListener;

    private void restore() {
        String uid = AccountManager.getInstance().getAccountInfo().getUid();
        // With an empty uid no rows are read, yet loading is still marked done and pending ids are
        // still written.
        if (!TextUtils.isEmpty(uid)) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query(DatabaseHelper.sayHelloGirlTable, null, "uid=?", new String[]{uid}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int index = cursor.getColumnIndex("beauty_uid");
                if (cursor.moveToFirst()) {
                    do {
                        String string = cursor.getString(index);
                        // Locked per row because callers may use contains or add while restore
                        // runs on the worker.
                        synchronized (lock) {
                            // Skips ids that add() already put in cache during loading.
                            if (!cache.contains(string)) {
                                cache.add(string);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // 清除上次打的招呼次数
        PreferenceHelper.getInstance(sfApplication.getContext(), "preference_sayhello", Context.MODE_PRIVATE)
                .putInt(SayHelloKeys.sayHelloCountKey(), 0);
        markLoaded();
        // A listener stored before loading ended is called on the main thread, and is checked
        // again when the runnable runs.
        if (finishListener != null) {
            sfApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                }
            });
        }
        // Copies pending because the list is cleared right after the write is queued.
        synchronized (lock) {
            if (pending.size() > 0) {
                persist(new ArrayList<>(pending));
                pending.clear();
            }
        }
    }

    private void markLoaded() {
        synchronized (lock) {
            loaded = true;
        }
    }

    /**
     * 获取sayHello缓存实例
     */
    public static SayHelloCache getInstance(Context context) {
        if (instance == null) {
            synchronized (SayHelloCache.class) {
                if (instance == null) {
                    instance = new SayHelloCache(context);
                }
            }
        }
        return instance;
    }

    private boolean isLoaded() {
        synchronized (lock) {
            return loaded;
        }
    }

    private SayHelloCache(Context context) {
        dbHandler = BeautyRecordDb.getInstance(context).getHandler();
        dbHelper = BeautyRecordDb.getInstance(context).getDatabase();
        cache = new ArrayList<>();
        pending = new ArrayList<>();
        loadCache();
    }

    private void loadCache() {
        // 从本地数据库获取最新打招呼记录
        dbHandler.post(new Runnable() {
            @Override
            public void run() {
                restore();
            }
        });
    }

    /**
     * sayHello缓存完成时触发
     *
     * @param finishListener 监听器
     */
    public void setFinishListener(TimerFinishListener finishListener) {
        // Null is ignored; before loading ends the listener is stored, replacing any earlier one,
        // and afterwards it is called at once on the caller's thread.
        if (finishListener == null) {
            return;
        }
        synchronized (lock) {
            if (!loaded) {
                this.finishListener = finishListener;
                return;
            }
        }
        finishListener.onFinish();
    }

    public boolean contains(String uid) {
        synchronized (lock) {
            return cache.contains(uid);
        }
    }

    /**
     * 增加记录
     */
    public void add(String... marks) {
        synchronized (lock) {
            // Ids already cached are skipped, so add("a", "a") stores and queues "a" once.
            for (String mark : marks) {
                if (!cache.contains(mark)) {
                    cache.add(mark);
                    pending.add(mark);
                }
            }

            // 未加载完成时保留待写入记录，由restore()写入
            if (isLoaded()) {
                if (pending.size() > 0) {
                    persist(new ArrayList<>(pending));
                }
                pending.clear();
            }
        }
    }

    private void persist(final List<String> list) {
        dbHandler.post(new Runnable() {
            @Override
            public void run() {
                // All ids go in one transaction, and replace overwrites a conflicting row instead
                // of failing; the account uid is read when the write runs, not when add was
                // called.
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                writableDatabase.beginTransaction();
                String uid = AccountManager.getInstance().getAccountInfo().getUid();
                for (String s : list) {
                    ContentValues values = new ContentValues();
                    values.put("uid", uid);
                    values.put("beauty_uid", s);
                    writableDatabase.replace(DatabaseHelper.sayHelloGirlTable, null, values);
                }
                writableDatabase.setTransactionSuccessful();
                writableDatabase.endTransaction();
            }
        });
    }

    /**
     * Locks on the class, the same monitor getInstance uses when creating, so the next getInstance
     * builds a new instance and restores again.
     */
    public static synchronized void clear() {
        if (instance != null) {
            synchronized (instance.lock) {
                instance.pending.clear();
                instance.cache.clear();
            }
            instance = null;
        }
    }
}
