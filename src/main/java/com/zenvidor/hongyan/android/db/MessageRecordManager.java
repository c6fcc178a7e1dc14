/*
 * Stores message_record rows in SQLite and mirrors one user's rows in a map keyed by beauty id.
 * Writes and the reload query go through this manager's DbWorkerHandler thread. Their callbacks
 * run on the main thread, the only place the map is changed. replaceRecord chains a delete, an
 * insert and a reload through those callbacks, so the map shows a change only after all three
 * finish.
 */
package com.zenvidor.hongyan.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.bean.MessageRecordBean;
import com.zenvidor.hongyan.android.function.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class MessageRecordManager {

    private static MessageRecordManager instance;
    private DbWorkerHandler worker;
    private DatabaseHelper dbHelper;
    /**
     * Changed only by loadRecords' callback. getRecords returns this same map, so readers see it
     * cleared and refilled in place.
     */
    private Map<String, MessageRecordBean> records = new HashMap<>();

    private MessageRecordManager(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        HandlerThread thread = new HandlerThread("dbOption");
        thread.start();
        worker = new DbWorkerHandler(dbHelper, thread.getLooper());
    }

    public static MessageRecordManager getInstance() {

        if (instance == null) {

            synchronized (MessageRecordManager.class) {

                if (instance == null) {

                    instance = new MessageRecordManager(sfApplication.getInstance().getApplicationContext());
                }
            }
        }

        return instance;
    }

    public Map<String, MessageRecordBean> getRecords() {

        return records;
    }

    /**
     * After the insert, whether it succeeded or failed (row -1), the callback reloads the map for
     * userId.
     */
    public void insertRecord(final String userId, final String beautyId, final int type, final int messageType){

        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("beauty_id", beautyId);
        values.put("message_type", messageType);
        values.put("type", type);
        dbMessage.request.values = values;
        dbMessage.request.table = DatabaseHelper.messageRecordTable;
        dbMessage.insertCallback = new DbInsertCallback() {
            @Override
            public void onResult(OperationType operationType, long row) {
                Log.i("mzh", "row is :" + row);
                loadRecords(userId);
            }
        };
        message.what = (OperationType.OPTION_INSERT.code);
        message.obj = (dbMessage);
        worker.sendMessage(message);
    }

    /**
     * Deletes any rows for the pair, then inserts from the delete callback. That callback also
     * fires with 0 after a failed delete, so the insert runs either way. Example: replaceRecord(u,
     * b, 1, 2) leaves one row for u and b, then reloads the map for u.
     */
    public void replaceRecord(final String userId, final String beautyId, final int type, final int messageType){

        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        dbMessage.databaseCallback = new DatabaseCallback() {
            @Override
            public void onResult(int row) {
                Log.i("mzh", "insert...");
                insertRecord(userId, beautyId, type, messageType);
            }
        };
        dbMessage.request.whereClause = "user_id = ? and beauty_id = ?";
        dbMessage.request.whereArgs = new String[]{userId, beautyId};
        dbMessage.request.table = DatabaseHelper.messageRecordTable;
        message.what = (OperationType.OPTION_DELETE.code);
        message.obj = (dbMessage);
        worker.sendMessage(message);
    }

    /**
     * Uses the current account's uid as user_id and sets no callback, so the map is not refreshed
     * until loadRecords runs.
     */
    public void deleteRecords(String beautyId){

        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        dbMessage.request.whereClause = "user_id = ? and beauty_id = ?";
        dbMessage.request.whereArgs = new String[]{AccountManager.getInstance().getAccountInfo().getUid(), beautyId};
        dbMessage.request.table = DatabaseHelper.messageRecordTable;
        message.what = (OperationType.OPTION_DELETE.code);
        message.obj = (dbMessage);
        worker.sendMessage(message);
    }

    public void loadRecords(String userId){

        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        dbMessage.request.sql = "select * from " + DatabaseHelper.messageRecordTable + " where user_id = ?";
        dbMessage.request.whereArgs = new String[]{userId};
        dbMessage.queryCallback = new QueryCallback() {
            @Override
            public void onResult(Cursor cursor) {
                // Cleared first so that rows deleted since the last load disappear. A null cursor,
                // which a failed query delivers, leaves the map empty.
                records.clear();
                if(cursor != null){
                    while (cursor.moveToNext()){
                        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                        String beautyId = cursor.getString(cursor.getColumnIndex("beauty_id"));
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
                        MessageRecordBean recordBean = new MessageRecordBean(userId, beautyId, type, messageType);

                        // Keyed by beauty id alone, so when rows share a beauty id the last one
                        // read wins.
                        records.put(beautyId, recordBean);
                    }
                }
                Log.i("mzh", "map size is:" + records.size());
            }
        };
        message.what = (OperationType.OPTION_QUERY.code);
        message.obj = (dbMessage);
        worker.sendMessage(message);
    }
}
