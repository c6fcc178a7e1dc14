/*
 * Records which call invitation ids have been seen, in the call_invitation table. hasInvite
 * queries on the caller's thread and returns at once. saveInvite posts an insert to this manager's
 * background DbWorkerHandler, so a hasInvite right after saveInvite can run first and return
 * false. getInstance builds the single instance with the application context.
 */
package com.zenvidor.hongyan.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.Message;

public class InviteRecordManager {

    private static InviteRecordManager instance;
    private DbWorkerHandler worker;
    private DatabaseHelper dbHelper;

    /**
     * Each manager starts its own thread named dbOption, so writes from different managers are not
     * ordered against one another.
     */
    private InviteRecordManager(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        HandlerThread thread = new HandlerThread("dbOption");
        thread.start();
        worker = new DbWorkerHandler(dbHelper, thread.getLooper());
    }

    public static InviteRecordManager getInstance(Context context) {

        if (instance == null) {

            synchronized (InviteRecordManager.class) {

                if (instance == null) {

                    instance = new InviteRecordManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public boolean hasInvite(String inviteId) {

        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.callInvitationTable + " where invite_id = ?";
        Cursor cursor = writableDatabase.rawQuery(sql, new String[]{inviteId});
        // Any matching row counts; its columns are not read.
        if (cursor != null && cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    public void saveInvite(String inviteId) {

        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("invite_id", inviteId);
        dbMessage.request.values = values;
        dbMessage.request.table = DatabaseHelper.callInvitationTable;
        // With no callback, the caller never learns whether the insert failed.
        dbMessage.insertCallback = null;
        message.what = (OperationType.OPTION_INSERT.code);
        message.obj = (dbMessage);
        worker.sendMessage(message);
    }
}
