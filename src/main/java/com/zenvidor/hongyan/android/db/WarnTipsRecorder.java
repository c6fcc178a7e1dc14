/*
 * Remembers, per logged-in account and beauty id, that a warning tip was shown, as a row in
 * warn_tips. hasShown reads on the caller's thread and only tests whether a row exists. markShown
 * posts the insert to a background DbWorkerHandler, so a hasShown right after it can still return
 * false. Both methods read the uid from AccountManager at call time.
 */
package com.zenvidor.hongyan.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.Message;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;

public class WarnTipsRecorder {

    private static WarnTipsRecorder instance;
    private DatabaseHelper dbHelper;
    private DbWorkerHandler worker;

    /**
     * Each call to this constructor starts another dbOption thread; getInstance calls it once.
     */
    public WarnTipsRecorder(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        HandlerThread thread = new HandlerThread("dbOption");
        thread.start();
        worker = new DbWorkerHandler(dbHelper, thread.getLooper());
    }

    public static WarnTipsRecorder getInstance() {

        if (instance == null) {

            synchronized (WarnTipsRecorder.class) {

                if (instance == null) {

                    instance = new WarnTipsRecorder(sfApplication.getInstance().getApplicationContext());
                }
            }
        }

        return instance;
    }

    public boolean hasShown(String beautyId) {

        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.warnTipsTable + " where user_id = ? and beauty_id = ?";
        Cursor cursor = writableDatabase.rawQuery(sql, new String[]{AccountManager.getInstance().getAccountInfo().getUid(),
                beautyId});
        // Any matching row means shown; the show column is not read.
        if(cursor != null && cursor.moveToNext()){
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    public void markShown(String beautyId) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("user_id", AccountManager.getInstance().getAccountInfo().getUid());
        values.put("beauty_id", beautyId);
        // ContentValues stores false as 0. hasShown checks only that the row exists, so this value
        // does not affect its result.
        values.put("show", false);
        dbMessage.request.values = values;
        dbMessage.request.table = DatabaseHelper.warnTipsTable;
        dbMessage.insertCallback = null;
        message.what = (OperationType.OPTION_INSERT.code);
        message.obj = (dbMessage);
        worker.sendMessage(message);
    }
}
