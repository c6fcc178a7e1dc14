/*
 * Runs database requests on a background looper and delivers their results on the main thread. A
 * caller sends a Message whose what is an OperationType code and whose obj is a DbMessage holding
 * the request fields and callbacks. handleMessage decodes the code and dispatches to query,
 * update, delete or insert. Each operation gets the shared helper's writable database, makes one
 * call, and posts the callback through a main-looper handler. On a thrown error, the callback is
 * posted with a failure value and the error is then rethrown on the worker thread.
 */
package com.zenvidor.hongyan.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

public class DbWorkerHandler extends Handler {

    private DatabaseHelper database;
    private Handler mainHandler;

    public DbWorkerHandler(DatabaseHelper dbHelper, Looper looper) {
        super(looper);
        this.database = dbHelper;
        // Bound to the main looper whatever looper is passed in, so callbacks run on the main
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // A what outside 1 to 5 gives null, and switching on a null enum throws
        // NullPointerException.
        OperationType type = OperationType.fromCode(msg.what);
        switch (type) {
            case OPTION_DELETE:
                delete(msg);
                break;
            case OPTION_INSERT:
                insert(msg);
                break;
            case OPTION_QUERY:
                query(msg);
                break;
            // OPTION_REPLACE runs nothing and calls no callback.
            // MessageRecordManager.replaceRecord chains a delete and an insert instead.
            case OPTION_REPLACE:
                break;
            case OPTION_UPDATE:
                update(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Runs request.sql with whereArgs as bind values and hands the open cursor to queryCallback.
     * The cursor is not closed here, so the callback owns it; it is created on this thread and
     * read on the main thread.
     */
    private void query(final Message msg){
        final DbMessage dbMessage = (DbMessage) msg.obj;
        DbMessage.DbRequest dbRequest = dbMessage.request;
        String sql = dbRequest.sql;
        String[] args = dbRequest.whereArgs;
        // The first getWritableDatabase call on a new file or older version can run
        // DatabaseHelper.onCreate or onUpgrade on this worker thread.
        SQLiteDatabase db = database.getWritableDatabase();
        final Cursor cursor;
        try {
            cursor = db.rawQuery(sql, args);
        } catch (Throwable e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    QueryCallback callback = dbMessage.queryCallback;
                    if(callback != null){
                        callback.onResult(null);
                    }
                }
            });
            // The callback is queued with null before the error leaves handleMessage. The message
            // is not retried.
            throw e;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                QueryCallback callback = dbMessage.queryCallback;
                if(callback != null){
                    callback.onResult(cursor);
                }
            }
        });
    }

    /**
     * Reports the number of changed rows through insertCallback, paired with the operation type
     * decoded from what. The callback gets -1 when update throws.
     */
    private void update(final Message msg) {
        final OperationType opType = OperationType.fromCode(msg.what);
        final DbMessage dbMessage = (DbMessage) msg.obj;
        DbMessage.DbRequest dbRequest = dbMessage.request;
        String table = dbRequest.table;
        ContentValues values = dbRequest.values;
        String whereClause = dbRequest.whereClause;
        String[] whereArgs = dbRequest.whereArgs;

        SQLiteDatabase db = database.getWritableDatabase();
        final int rows;
        try {
            rows = db.update(table, values, whereClause, whereArgs);
        } catch (Throwable e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DbInsertCallback insertCallback = dbMessage.insertCallback;
                    if (insertCallback != null)
                        insertCallback.onResult(opType, -1);
                }
            });
            throw e;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DbInsertCallback insertCallback = dbMessage.insertCallback;
                if (insertCallback != null)
                    insertCallback.onResult(opType, rows);
            }
        });
    }

    /**
     * If table is empty or null, nothing runs and no callback is posted. databaseCallback gets the
     * number of deleted rows, or 0 after a thrown error, so a failure and a delete that matched
     * nothing look the same to it.
     */
    public void delete(Message msg) {
        final DbMessage dbMessage = (DbMessage) msg.obj;
        final DbMessage.DbRequest dbRequest = dbMessage.request;
        String table = dbRequest.table;
        String whereClause = dbRequest.whereClause;
        String[] args = dbRequest.whereArgs;

        if (!TextUtils.isEmpty(table)) {
            SQLiteDatabase db = database.getWritableDatabase();
            if(db != null) {
                final int row;
                try {
                    row = db.delete(table, whereClause, args);
                } catch (Throwable e) {
                    if (dbMessage.databaseCallback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DatabaseCallback databaseCallback = dbMessage.databaseCallback;
                                if (databaseCallback != null) {
                                    databaseCallback.onResult(0);
                                }
                            }
                        });
                    }
                    throw e;
                }
                if (dbMessage.databaseCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DatabaseCallback databaseCallback = dbMessage.databaseCallback;
                            if (databaseCallback != null) {
                                databaseCallback.onResult(row);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * nullColumnHack is null, so values must hold at least one column. insertCallback gets the new
     * rowid. SQLiteDatabase.insert itself returns -1 on an SQL error, and the catch reports -1 for
     * anything it throws.
     */
    public void insert(final Message msg) {
        final OperationType opType = OperationType.fromCode(msg.what);
        final DbMessage dbMessage = (DbMessage) msg.obj;
        DbMessage.DbRequest dbRequest = dbMessage.request;
        String table = dbRequest.table;
        ContentValues values = dbRequest.values;
        SQLiteDatabase db = database.getWritableDatabase();
        if(db != null) {
            final long id;
            try {
                id = db.insert(table, null, values);
            } catch (Throwable e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DbInsertCallback insertCallback = dbMessage.insertCallback;
                        if (insertCallback != null) {
                            insertCallback.onResult(opType, -1L);
                        }
                    }
                });
                throw e;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DbInsertCallback insertCallback = dbMessage.insertCallback;
                    if (insertCallback != null) {
                        insertCallback.onResult(opType, id);
                    }
                }
            });
        }
    }
}
