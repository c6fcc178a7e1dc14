/*
 * Queues reads and writes for several app tables (per-user send and receive counters, click
 * tallies, charge records, entry records and call info) onto one background HandlerThread. Most
 * methods pack a ContentValues or an SQL string with its arguments into a DbMessage, tag a Message
 * with an OperationType code and send it to DbWorkerHandler, handing it the callback that should
 * get the result. queueSql instead posts raw SQL as a Runnable to the same handler, and because
 * one Looper drains messages and runnables in the order they were queued, a write queued after a
 * query runs after that query. incrementSendCount, mergeUserClick and ensureEntryBeauty query
 * first and queue their writes from the query's callback. Several queries scope rows to the
 * current account uid from AccountManager and return without queueing anything, or calling back,
 * when that uid is empty.
 */
package com.zenvidor.hongyan.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.bean.ChargeRecord;
import com.zenvidor.hongyan.android.function.message.bean.EntryBeautyBean;
import com.zenvidor.hongyan.android.function.message.bean.UploadUserClickBean;
import com.zenvidor.hongyan.android.function.voip.bean.CallInfoBean;
import com.zenvidor.hongyan.android.function.voip.callbilling.CallRecordManager;
import com.zenvidor.hongyan.android.utils.ImageCropper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that owns the worker thread; every operation below is only queued here
 * and runs later, so none of these public methods returns a result directly.
 */
public class BeautyRecordDb {

    /**
     * Shared DatabaseHelper, given both to the handler for DbMessage jobs and used directly by
     * queueSql, so the two kinds of job reach the same database.
     */
    private DatabaseHelper database;
    /**
     * Set once inside getInstance and returned on every later call.
     */
    private static BeautyRecordDb instance;
    /**
     * Bound to the looper of the "dbOption" thread; the order in which jobs are sent to it is the
     * order in which they run.
     */
    private DbWorkerHandler handler;

    /**
     * Stores the application context rather than the caller's, so the singleton does not keep an
     * Activity alive; the context passed on any call after the first is ignored.
     */
    public static BeautyRecordDb getInstance(Context context) {

        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from building two instances, and so two worker
        // threads.
        if (instance == null) {
            synchronized (BeautyRecordDb.class) {
                if (instance == null) {
                    instance = new BeautyRecordDb(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way in, which keeps the process at a single worker
     * thread and a single queue.
     */
    private BeautyRecordDb(Context context) {
        database = DatabaseHelper.getInstance(context);
        HandlerThread thread = new HandlerThread("dbOption");
        // start must come before getLooper, because HandlerThread.getLooper returns null for a
        // thread that is not alive and otherwise waits until the looper is ready.
        thread.start();
        handler = new DbWorkerHandler(database, thread.getLooper());
    }

    /**
     * Exposes the same helper the worker uses; reads or writes made through it from another thread
     * are not ordered against the queue.
     */
    public DatabaseHelper getDatabase() {
        return database;
    }

    /**
     * Anything a caller posts or sends to this handler joins the same queue as the jobs built
     * here, behind everything already queued.
     */
    public DbWorkerHandler getHandler() {
        return handler;
    }

    /**
     * Inserts one counter row with all three counts as given; no lookup precedes it, so it does
     * not check for an existing row with the same uid and beauty_uid.
     */
    public void insertCounts(String user, String beautyId, int sendCount, int receiveCount, int huiheCount, DbInsertCallback callback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("beauty_uid", beautyId);
        values.put("uid", user);
        values.put("send_count", sendCount);
        values.put("receive_count", receiveCount);
        values.put("huihe_count", huiheCount);
        dbMessage.request.values = values;
        dbMessage.request.table = DatabaseHelper.huiheCountTable;
        dbMessage.insertCallback = callback;
        // The what code tells DbWorkerHandler which path to take; for an insert it reads
        // request.table and request.values.
        message.what = OperationType.OPTION_INSERT.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
    }

    /**
     * Replaces send_count with the given absolute value, unlike incrementSendCount, which adds one
     * to whatever is stored when it runs; receive_count and huihe_count are not in the values and
     * stay as they are.
     */
    public void updateSendCount(String user, String beautyId, int sendCount, DbInsertCallback callback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("send_count", sendCount);
        dbMessage.request.table = DatabaseHelper.huiheCountTable;
        // The argument order, user then beautyId, must follow the placeholders in the where
        // clause, uid first and beauty_uid second.
        dbMessage.request.whereArgs = new String[]{user, beautyId};
        dbMessage.request.whereClause = "uid = ? and beauty_uid = ? ";
        dbMessage.request.values = values;
        dbMessage.insertCallback = callback;
        message.what = OperationType.OPTION_UPDATE.code;
        message.obj = dbMessage;
        handler.sendMessage(message);

    }

    /**
     * Same shape as updateSendCount but writes only receive_count, matched on uid and beauty_uid;
     * every row with that pair gets the value.
     */
    public void updateReceiveCount(String user, String beautyId, int receiveCount, DbInsertCallback callback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("receive_count", receiveCount);
        dbMessage.request.table = DatabaseHelper.huiheCountTable;
        dbMessage.request.whereArgs = new String[]{user, beautyId};
        dbMessage.request.whereClause = "uid = ? and beauty_uid = ? ";
        dbMessage.request.values = values;
        dbMessage.insertCallback = callback;
        message.what = OperationType.OPTION_UPDATE.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
    }

    /**
     * Nothing happens when user or beautyId is empty, because queryRecord then returns without
     * queueing and this callback never runs.
     */
    public void incrementSendCount(final String user, final String beautyId) {
        // SQLite adds one to the send_count stored when the write runs, so a stored count of 4
        // becomes 5 even if another call wrote after this query read. When no row matches, a
        // fresh row starts at send 1, receive 0, huihe 0; a call queued just before this one may
        // have added that row meanwhile, so it is added only if still missing, and then counted.
        queryRecord(user, beautyId, new QueryCallback() {
            @Override
            public void onResult(Cursor cursor) {
                // A null or empty cursor means no row for the pair, which leads to the insert
                // branch.
                if (cursor != null && cursor.getCount() != 0) {
                    try {
                        // The cursor starts before its first row, so moveToNext visits the first
                        // row first; if several rows share the pair, each one gets its own
                        // increment by id.
                        while (cursor.moveToNext()) {
                            // 记录已存在,发送次数加一
                            queueSql("update " + DatabaseHelper.huiheCountTable + " set send_count = send_count + 1 where id = ?",
                                    cursor.getInt(cursor.getColumnIndex("id")));
                        }
                    } catch (Exception e) {
                        cursor.close();
                    } finally {
                        // Only the ids leave the cursor, as arguments to the queued updates, so
                        // closing it here does not affect those updates.
                        cursor.close();
                    }

                } else {
                    queueSql("insert into " + DatabaseHelper.huiheCountTable + " (uid, beauty_uid, send_count, receive_count, huihe_count)"
                            + " select ?, ?, 0, 0, 0 where not exists (select id from " + DatabaseHelper.huiheCountTable
                            + " where uid = ? and beauty_uid = ?)", user, beautyId, user, beautyId);
                    // Matched by uid and beauty_uid because the new row's id is not known when
                    // this is queued; it runs after the insert above since both sit in the same
                    // queue in that order.
                    queueSql("update " + DatabaseHelper.huiheCountTable + " set send_count = send_count + 1 where uid = ? and beauty_uid = ?",
                            user, beautyId);
                }
            }
        });
    }

    /**
     * Queues a write whose values SQLite computes from the stored ones when it runs, after every
     * job queued before it.
     */
    private void queueSql(final String sql, final Object... args) {
        // Posted to the same handler as the DbMessage jobs, so raw statements and messages run one
        // at a time in one shared order; no callback is attached, and nothing is reported back.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // SQLiteOpenHelper keeps the opened database, so calling getWritableDatabase for
                // each job reuses it; execSQL binds args to the ? placeholders in order.
                database.getWritableDatabase().execSQL(sql, args);
            }
        });
    }

    /**
     * With an empty user or beautyId nothing is queued and queryCallback is never called, so a
     * caller must not wait on it in that case.
     */
    public void queryRecord(String user, String beautyId, QueryCallback queryCallback) {
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(beautyId)) {
            Message message = new Message();
            DbMessage dbMessage = new DbMessage();
            dbMessage.queryCallback = queryCallback;
            // A raw query rather than table and values; the handler gets the SQL together with
            // whereArgs as its bind arguments.
            dbMessage.request.sql = "select * from " + DatabaseHelper.huiheCountTable
                    + " where beauty_uid = ? and uid = ?";
            // beautyId comes first here because the query names beauty_uid before uid, the reverse
            // of the update methods above.
            dbMessage.request.whereArgs = new String[]{beautyId, user};
            message.obj = dbMessage;
            message.what = OperationType.OPTION_QUERY.code;
            handler.sendMessage(message);
        }
    }

    /**
     * Overwrites all eight counter and timestamp columns on one row; uid and beauty_id are left
     * out of the values and keep their stored values. If the given timestamp is anything other
     * than "0", the row stops being the pending row that queryUserClick and mergeUserClick look
     * for.
     */
    public void updateUserClick(UploadUserClickBean.UserClick userClick, DbInsertCallback callback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("click1", userClick.getClick1());
        values.put("click2", userClick.getClick2());
        values.put("click3", userClick.getClick3());
        values.put("buyVip", userClick.getBuyVip());
        values.put("buyYoupiao", userClick.getBuyYoupiao());
        values.put("timestamp", userClick.getTimestamp());
        values.put("click_novip", userClick.getClick_novip());
        values.put("click_noyoupiao", userClick.getClick_noyoupiao());
        dbMessage.request.table = DatabaseHelper.userClickTable;
        // Updates by the row's id, as read from the stored row.
        dbMessage.request.whereArgs = new String[]{String.valueOf(userClick.getId())};
        dbMessage.request.whereClause = "id = ?";
        dbMessage.request.values = values;
        dbMessage.insertCallback = callback;
        message.what = OperationType.OPTION_UPDATE.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
    }

    /**
     * Deletes every click row whose timestamp text equals the argument, whatever its uid or
     * beauty_id; passing "0" would remove the pending rows.
     */
    public void deleteByTimestamp(String timeStamp, DatabaseCallback databaseCallback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        dbMessage.databaseCallback = databaseCallback;
        dbMessage.request.whereClause = "timestamp = ?";
        dbMessage.request.whereArgs = new String[]{timeStamp};
        dbMessage.request.table = DatabaseHelper.userClickTable;
        message.what = OperationType.OPTION_DELETE.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
    }

    /**
     * Reads charge rows for the current account; with an empty uid it returns before queueing and
     * chargeListCallback is never called.
     */
    public void queryChargeRecords(final ChargeListCallback chargeListCallback) {
        String uid = AccountManager.getInstance().getAccountInfo().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        dbMessage.queryCallback = new QueryCallback() {
            @Override
            public void onResult(Cursor cursor) {
                // Stays null when the cursor is null or has no rows, so the callback gets null
                // rather than an empty list for "no records".
                List<ChargeRecord> chargeRecords = null;
                if (cursor != null && cursor.getCount() != 0) {
                    chargeRecords = new ArrayList<ChargeRecord>();
                    while (cursor.moveToNext()) {
                        ChargeRecord chargeRecord = new ChargeRecord();
                        chargeRecord.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                        chargeRecord.setBeautyId(cursor.getString(cursor.getColumnIndex("beauty_id")));
                        chargeRecord.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                        chargeRecord.setCharge(cursor.getInt(cursor.getColumnIndex("charge")));
                        chargeRecord.setTime(cursor.getString(cursor.getColumnIndex("time")));
                        chargeRecords.add(chargeRecord);
                    }

                }
                if (chargeListCallback != null) {
                    chargeListCallback.onChargeListLoaded(chargeRecords);
                }
            }
        };
        // Filters on uid only, so every charge row of the current account is returned, in the
        // order SQLite yields them.
        dbMessage.request.sql = "select * from " + DatabaseHelper.youpiaoInfoTable + " where uid = ? ";
        dbMessage.request.whereArgs = new String[]{uid};
        message.obj = dbMessage;
        message.what = OperationType.OPTION_QUERY.code;
        handler.sendMessage(message);
    }

    /**
     * Deletes by the time text alone, whatever the uid or beauty id, so every charge row with the
     * same time text goes. If getTime returns null, the "" + concatenation turns it into the text
     * "null".
     */
    public void deleteChargeRecord(ChargeRecord chargeRecord, DatabaseCallback databaseCallback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        dbMessage.databaseCallback = databaseCallback;
        dbMessage.request.whereClause = "time = ?";
        dbMessage.request.whereArgs = new String[]{"" + chargeRecord.getTime()};
        dbMessage.request.table = DatabaseHelper.youpiaoInfoTable;
        message.what = OperationType.OPTION_DELETE.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
    }

    /**
     * Finds the row by channel_id and rewrites the other call columns with the bean's values;
     * channel_id is written back with the same value, and uid is left unchanged.
     */
    public void updateCallInfo(CallInfoBean callInfoBean, DbInsertCallback callback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("channel_id", callInfoBean.getChannel_id());
        values.put("channel_time", callInfoBean.getChannel_time());
        values.put("total_minutes", callInfoBean.getTotal_minutes());
        values.put("result", callInfoBean.getResult());
        values.put("start_time", callInfoBean.getStart_time());
        values.put("duration", callInfoBean.getDuration());
        dbMessage.request.table = DatabaseHelper.callInfoTable;
        // whereArgs are strings, so the channel id is turned into text here.
        dbMessage.request.whereArgs = new String[]{"" + callInfoBean.getChannel_id()};
        dbMessage.request.whereClause = "channel_id = ?";
        dbMessage.request.values = values;
        dbMessage.insertCallback = callback;
        message.what = OperationType.OPTION_UPDATE.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
        // Written as soon as the message is queued; the update itself runs later on the worker
        // thread.
        Logger.log("devlog", "update call info success");
    }

    /**
     * Stores only beauty_id and the current uid; isUpload and timestamp are not set here, so their
     * values come from the table.
     */
    public void insertEntryBeauty(String beauty_id, DbInsertCallback callback) {
        String user = AccountManager.getInstance().getAccountInfo().getUid();
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("beauty_id", beauty_id);
        values.put("uid", user);
        dbMessage.request.values = values;
        dbMessage.request.table = DatabaseHelper.enterBeautyTable;
        dbMessage.insertCallback = callback;
        message.what = OperationType.OPTION_INSERT.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
    }

    /**
     * Delivers at most one record: moveToFirst reads only the first matching row, and the callback
     * gets null when the uid and beauty_id pair has no row.
     */
    private void queryEntryBeauty(String beauty_id, EntryBeautyCallback callback) {
        String uid = AccountManager.getInstance().getAccountInfo().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public void onResult(Cursor cursor) {
                EntryBeautyBean entryBeautyBean = null;
                if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                    entryBeautyBean = new EntryBeautyBean();
                    entryBeautyBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    entryBeautyBean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    entryBeautyBean.setBeauty_id(cursor.getString(cursor.getColumnIndex("beauty_id")));
                    entryBeautyBean.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
                    // The stored timestamp text must match "yyyy-MM-dd HH:mm:ss"; text in another
                    // form throws ParseException, which is caught, so the bean is still delivered
                    // with a null timestamp.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = format.parse(cursor.getString(cursor.getColumnIndex("timestamp")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    entryBeautyBean.setTimestamp(date);
                }
                if (callback != null) {
                    callback.onBeautyLoaded(entryBeautyBean);
                }
            }
        };
        dbMessage.queryCallback = queryCallback;
        dbMessage.request.sql = "select * from " + DatabaseHelper.enterBeautyTable + " where uid = ? and beauty_id = ? ";
        dbMessage.request.whereArgs = new String[]{uid, beauty_id};
        message.obj = dbMessage;
        message.what = OperationType.OPTION_QUERY.code;
        handler.sendMessage(message);
    }

    /**
     * Adds an entry row for beautyId only when the query found none for the current uid; with an
     * empty uid the query returns early, nothing is queued and nothing is inserted.
     */
    public void ensureEntryBeauty(final String beautyId) {
        queryEntryBeauty(beautyId, new EntryBeautyCallback() {
            @Override
            public void onBeautyLoaded(EntryBeautyBean entryBeautyBean) {
                if (entryBeautyBean == null) {
                    // The null callback means the result of this insert is not reported to anyone.
                    insertEntryBeauty(beautyId, null);
                }
            }

            // Left empty because queryEntryBeauty only calls onBeautyLoaded.
            @Override
            public void onBeautyListLoaded(List<EntryBeautyBean> entryBeautyBeanList) {

            }
        });
    }

    /**
     * Sets isUpload to 1 on every entry row whose timestamp text equals the argument, for any uid.
     * Marked rows drop out of queryUnuploadedBeauties and become candidates for
     * deleteUploadedBeforeToday.
     */
    public void markUploaded(String timeStamp, DbInsertCallback callback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("isUpload", 1);
        dbMessage.request.table = DatabaseHelper.enterBeautyTable;
        dbMessage.request.whereArgs = new String[]{timeStamp};
        dbMessage.request.whereClause = "timestamp = ? ";
        dbMessage.request.values = values;
        dbMessage.insertCallback = callback;
        message.what = OperationType.OPTION_UPDATE.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
    }

    /**
     * Returns the current account's entry rows with isUpload 0; with an empty uid it returns early
     * and the callback is never called.
     */
    public void queryUnuploadedBeauties(final EntryBeautyCallback entryBeautyCallback) {
        String uid = AccountManager.getInstance().getAccountInfo().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        dbMessage.queryCallback = new QueryCallback() {
            @Override
            public void onResult(Cursor cursor) {
                EntryBeautyBean entryBeautyBean = null;
                // Created up front, so the callback gets an empty list, not null, when nothing is
                // pending.
                List<EntryBeautyBean> beauties = new ArrayList<EntryBeautyBean>();
                if (cursor != null && cursor.getCount() != 0) {
                    // Column indexes are looked up once before the loop, because every row of the
                    // cursor has the same columns.
                    int idIndex = cursor.getColumnIndex("id");
                    int uidIndex = cursor.getColumnIndex("uid");
                    int beautyIndex = cursor.getColumnIndex("beauty_id");
                    int isUploadIndex = cursor.getColumnIndex("isUpload");
                    int timestampIndex = cursor.getColumnIndex("timestamp");
                    while (cursor.moveToNext()) {
                        entryBeautyBean = new EntryBeautyBean();
                        entryBeautyBean.setId(cursor.getInt(idIndex));
                        entryBeautyBean.setUid(cursor.getString(uidIndex));
                        entryBeautyBean.setBeauty_id(cursor.getString(beautyIndex));
                        entryBeautyBean.setIsUpload(cursor.getInt(isUploadIndex));
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        try {
                            date = format.parse(cursor.getString(timestampIndex));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        entryBeautyBean.setTimestamp(date);
                        beauties.add(entryBeautyBean);
                    }

                }
                if (entryBeautyCallback != null) {
                    entryBeautyCallback.onBeautyListLoaded(beauties);
                }
            }
        };
        dbMessage.request.sql = "select * from " + DatabaseHelper.enterBeautyTable + " where uid = ? and isUpload = ? ";
        // "0" is bound as text and compared with isUpload, selecting only rows not yet marked by
        // markUploaded.
        dbMessage.request.whereArgs = new String[]{uid, "0"};
        message.obj = dbMessage;
        message.what = OperationType.OPTION_QUERY.code;
        handler.sendMessage(message);
    }

    /**
     * Removes rows already marked uploaded whose timestamp text does not start with the string
     * from ImageCropper.getDateString(). Rows with isUpload 0 are never touched here.
     */
    public void deleteUploadedBeforeToday(DatabaseCallback databaseCallback) {
        String today = ImageCropper.getDateString();
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        dbMessage.databaseCallback = databaseCallback;
        dbMessage.request.whereClause = "isUpload = ? and timestamp not like ?";
        // The appended % makes the LIKE a prefix match on today's string; a row with a null
        // timestamp is kept, since NOT LIKE on NULL yields NULL, which is not true.
        dbMessage.request.whereArgs = new String[]{"1", today + "%"};
        dbMessage.request.table = DatabaseHelper.enterBeautyTable;
        message.what = OperationType.OPTION_DELETE.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
    }

    /**
     * Adds a separate row with the caller's timestamp and counters rather than summing into an
     * existing one; id is not put, so it is left to the table.
     */
    public void insertUserClick(final UploadUserClickBean.UserClick userClick, DbInsertCallback callback) {
        String uid = AccountManager.getInstance().getAccountInfo().getUid();
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("beauty_id", userClick.getBeauty_uid());
        values.put("uid", uid);
        values.put("click1", userClick.getClick1());
        values.put("click2", userClick.getClick2());
        values.put("click3", userClick.getClick3());
        values.put("buyVip", userClick.getBuyVip());
        values.put("buyYoupiao", userClick.getBuyYoupiao());
        values.put("timestamp", userClick.getTimestamp());
        values.put("click_novip", userClick.getClick_novip());
        values.put("click_noyoupiao", userClick.getClick_noyoupiao());
        dbMessage.request.values = values;
        dbMessage.request.table = DatabaseHelper.userClickTable;
        dbMessage.insertCallback = callback;
        message.what = OperationType.OPTION_INSERT.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
    }

    /**
     * Loads the current account's pending row (timestamp "0") for beautyId; an empty uid or
     * beautyId returns before queueing, so the callback is never called.
     */
    public void queryUserClick(String beautyId, final UserClickCallback userClickCallback) {
        String uid = AccountManager.getInstance().getAccountInfo().getUid();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(beautyId)) {
            return;
        }
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public void onResult(Cursor cursor) {
                UploadUserClickBean.UserClick userClick = null;
                if (cursor != null && cursor.getCount() != 0) {
                    int idIndex = cursor.getColumnIndex("id");
                    int uidIndex = cursor.getColumnIndex("uid");
                    int beautyIndex = cursor.getColumnIndex("beauty_id");
                    int click1Index = cursor.getColumnIndex("click1");
                    int click2Index = cursor.getColumnIndex("click2");
                    int click3Index = cursor.getColumnIndex("click3");
                    int buyVipIndex = cursor.getColumnIndex("buyVip");
                    int youpiaoIndex = cursor.getColumnIndex("buyYoupiao");
                    int timestampIndex = cursor.getColumnIndex("timestamp");
                    int clickNoVipIndex = cursor.getColumnIndex("click_novip");
                    int clickNoYoupiaoIndex = cursor.getColumnIndex("click_noyoupiao");
                    // if rather than while, so only the first matching row is read and any other
                    // rows with the same key are ignored; userClick stays null when there is none.
                    if (cursor.moveToNext()) {
                        userClick = new UploadUserClickBean.UserClick();
                        userClick.setId(cursor.getInt(idIndex));
                        userClick.setUid(cursor.getString(uidIndex));
                        userClick.setBeauty_uid(cursor.getString(beautyIndex));
                        userClick.setClick1(cursor.getInt(click1Index));
                        userClick.setClick2(cursor.getInt(click2Index));
                        userClick.setClick3(cursor.getInt(click3Index));
                        userClick.setBuyVip(cursor.getInt(buyVipIndex));
                        userClick.setBuyYoupiao(cursor.getInt(youpiaoIndex));
                        userClick.setTimestamp(cursor.getString(timestampIndex));
                        userClick.setClick_novip(cursor.getInt(clickNoVipIndex));
                        userClick.setClick_noyoupiao(cursor.getInt(clickNoYoupiaoIndex));
                    }
                }
                if (userClickCallback != null) {
                    userClickCallback.onUserClickLoaded(userClick);
                }
            }
        };
        dbMessage.queryCallback = queryCallback;
        dbMessage.request.sql = "select * from " + DatabaseHelper.userClickTable
                + " where uid = ? and beauty_id = ? and timestamp = ?";
        // The timestamp argument "0" is the same text mergeUserClick uses for the pending row it
        // inserts.
        dbMessage.request.whereArgs = new String[]{uid, beautyId, "0"};
        message.obj = dbMessage;
        message.what = OperationType.OPTION_QUERY.code;
        handler.sendMessage(message);
    }

    /**
     * Adds the incoming counters onto the pending row (timestamp "0") for the same beauty id, or
     * adds that row first when none exists. If the account uid or the beauty id is empty, the
     * query returns before queueing and this callback never runs, so the click is not stored at
     * all.
     */
    public void mergeUserClick(final UploadUserClickBean.UserClick userClick) {
        // The query only tells whether a pending row exists; the counts in dbClick are not used,
        // because the update adds the incoming values inside SQLite.
        queryUserClick(userClick.getBeauty_uid(), new UserClickCallback() {
            @Override
            public void onUserClickLoaded(UploadUserClickBean.UserClick dbClick) {
                // The uid is read again when the callback runs, and the insert and update use this
                // value.
                String uid = AccountManager.getInstance().getAccountInfo().getUid();
                String beautyId = userClick.getBeauty_uid();
                if (dbClick == null) {
                    // A merge queued just before this one may have added the pending row
                    // meanwhile, so it is added, at zero counts, only if still missing.
                    queueSql("insert into " + DatabaseHelper.userClickTable + " (uid, beauty_id, click1, click2, click3, buyVip,"
                            + " buyYoupiao, timestamp, click_novip, click_noyoupiao) select ?, ?, 0, 0, 0, 0, 0, '0', 0, 0"
                            + " where not exists (select id from " + DatabaseHelper.userClickTable
                            + " where uid = ? and beauty_id = ? and timestamp = '0')", uid, beautyId, uid, beautyId);
                }
                // Each counter is summed field by field by SQLite when the write runs, onto the
                // value stored then. For example, a stored click1 of 2 plus an incoming click1 of
                // 3 is written as 5, even if another merge wrote after this query read. The uid,
                // beauty id, timestamp and id stay, so the row stays the pending row.
                queueSql("update " + DatabaseHelper.userClickTable + " set click1 = click1 + ?, click2 = click2 + ?,"
                        + " click3 = click3 + ?, buyVip = buyVip + ?, buyYoupiao = buyYoupiao + ?, click_novip = click_novip + ?,"
                        + " click_noyoupiao = click_noyoupiao + ? where id = (select min(id) from " + DatabaseHelper.userClickTable
                        + " where uid = ? and beauty_id = ? and timestamp = '0')", userClick.getClick1(), userClick.getClick2(),
                        userClick.getClick3(), userClick.getBuyVip(), userClick.getBuyYoupiao(), userClick.getClick_novip(),
                        userClick.getClick_noyoupiao(), uid, beautyId);
            }

            // Left empty because queryUserClick only calls onUserClickLoaded.
            @Override
            public void onUserClickMapLoaded(Map<String, List<UploadUserClickBean.UserClick>> userClickMap) {

            }
        });

    }

    /**
     * Groups every click row of the current account by its timestamp text, so all pending rows
     * share the key "0"; with an empty uid it returns early and the callback is never called.
     */
    public void queryAllUserClicks(final UserClickCallback userClickCallback) {
        String uid = AccountManager.getInstance().getAccountInfo().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public void onResult(Cursor cursor) {
                // Created up front, so the callback gets an empty map, not null, when there are no
                // rows.
                Map<String, List<UploadUserClickBean.UserClick>> userClickMap = new HashMap<>();
                if (cursor != null && cursor.getCount() != 0) {
                    int idIndex = cursor.getColumnIndex("id");
                    int uidIndex = cursor.getColumnIndex("uid");
                    int beautyIndex = cursor.getColumnIndex("beauty_id");
                    int click1Index = cursor.getColumnIndex("click1");
                    int click2Index = cursor.getColumnIndex("click2");
                    int click3Index = cursor.getColumnIndex("click3");
                    int buyVipIndex = cursor.getColumnIndex("buyVip");
                    int youpiaoIndex = cursor.getColumnIndex("buyYoupiao");
                    int timestampIndex = cursor.getColumnIndex("timestamp");
                    int clickNoVipIndex = cursor.getColumnIndex("click_novip");
                    int clickNoYoupiaoIndex = cursor.getColumnIndex("click_noyoupiao");
                    while (cursor.moveToNext()) {
                        UploadUserClickBean.UserClick userClick = new UploadUserClickBean.UserClick();
                        userClick.setId(cursor.getInt(idIndex));
                        userClick.setUid(cursor.getString(uidIndex));
                        userClick.setBeauty_uid(cursor.getString(beautyIndex));
                        userClick.setClick1(cursor.getInt(click1Index));
                        userClick.setClick2(cursor.getInt(click2Index));
                        userClick.setClick3(cursor.getInt(click3Index));
                        userClick.setBuyVip(cursor.getInt(buyVipIndex));
                        userClick.setBuyYoupiao(cursor.getInt(youpiaoIndex));
                        // The timestamp text is the grouping key; HashMap accepts a null key, so
                        // rows with a null timestamp would be grouped under null.
                        String key = cursor.getString(timestampIndex);
                        int noVip = cursor.getInt(clickNoVipIndex);
                        int noYoupiao = cursor.getInt(clickNoYoupiaoIndex);
                        userClick.setClick_novip(noVip);
                        userClick.setClick_noyoupiao(noYoupiao);
                        userClick.setTimestamp(key);
                        // Gets or creates the list for this key, so each list keeps rows in cursor
                        // order.
                        List<UploadUserClickBean.UserClick> userClickList = userClickMap.get(key);
                        if (userClickList == null) {
                            userClickList = new ArrayList<>();
                            userClickMap.put(key, userClickList);
                        }
                        userClickList.add(userClick);
                    }
                }
                if (userClickCallback != null) {
                    userClickCallback.onUserClickMapLoaded(userClickMap);
                }
            }
        };
        dbMessage.queryCallback = queryCallback;
        dbMessage.request.sql = "select * from " + DatabaseHelper.userClickTable + " where uid = ? ";
        dbMessage.request.whereArgs = new String[]{uid};
        message.obj = dbMessage;
        message.what = OperationType.OPTION_QUERY.code;
        handler.sendMessage(message);
    }


    /**
     * Stamps the current account's uid on the row, which is the column queryCallInfos filters on.
     */
    public void insertCallInfo(CallInfoBean callInfoBean, DbInsertCallback callback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        ContentValues values = new ContentValues();
        values.put("uid", AccountManager.getInstance().getAccountInfo().getUid());
        values.put("channel_id", callInfoBean.getChannel_id());
        values.put("channel_time", callInfoBean.getChannel_time());
        values.put("total_minutes", callInfoBean.getTotal_minutes());
        values.put("result", callInfoBean.getResult());
        values.put("start_time", callInfoBean.getStart_time());
        values.put("duration", callInfoBean.getDuration());
        dbMessage.request.values = values;
        dbMessage.request.table = DatabaseHelper.callInfoTable;
        dbMessage.insertCallback = callback;
        message.what = OperationType.OPTION_INSERT.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
        // Logged once the message is queued, before the insert itself runs.
        Logger.log("devlog", "save call info success");
    }

    /**
     * Deletes by channel_id alone, for any uid, and logs as soon as the message is queued.
     */
    public void deleteCallInfo(String channelId, DatabaseCallback databaseCallback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        dbMessage.databaseCallback = databaseCallback;
        dbMessage.request.whereClause = "channel_id = ?";
        dbMessage.request.whereArgs = new String[]{channelId};
        dbMessage.request.table = DatabaseHelper.callInfoTable;
        message.what = OperationType.OPTION_DELETE.code;
        message.obj = dbMessage;
        handler.sendMessage(message);
        Logger.log("devlog", "delete call info success");
    }

    /**
     * Unlike the other queries, this one does not check for an empty uid before queueing.
     * callInfoListCallback is called without a null check, so callers must pass one.
     */
    public void queryCallInfos(final CallRecordManager.CallInfoListCallback callInfoListCallback) {
        Message message = new Message();
        DbMessage dbMessage = new DbMessage();
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public void onResult(Cursor cursor) {
                // An empty list, not null, reaches the callback when no rows match.
                List<CallInfoBean> beanList = new ArrayList<>();
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        CallInfoBean callInfoBean = new CallInfoBean();
                        callInfoBean.setChannel_id(cursor.getInt(cursor.getColumnIndex("channel_id")));
                        callInfoBean.setChannel_time(cursor.getInt(cursor.getColumnIndex("channel_time")));
                        callInfoBean.setTotal_minutes(cursor.getInt(cursor.getColumnIndex("total_minutes")));
                        callInfoBean.setResult(cursor.getInt(cursor.getColumnIndex("result")));
                        // start_time is read as a long, while the other call columns are read as
                        // ints.
                        callInfoBean.setStart_time(cursor.getLong(cursor.getColumnIndex("start_time")));
                        callInfoBean.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                        beanList.add(callInfoBean);
                    }
                }
                callInfoListCallback.onLoaded(beanList);
            }
        };
        dbMessage.queryCallback = queryCallback;
        dbMessage.request.sql = "select * from " + DatabaseHelper.callInfoTable + " where uid = ?";
        dbMessage.request.whereArgs = new String[]{AccountManager.getInstance().getAccountInfo().getUid()};
        message.obj = dbMessage;
        message.what = OperationType.OPTION_QUERY.code;
        handler.sendMessage(message);
    }

    /**
     * Receives null, not an empty list, when the account has no charge rows.
     */
    public interface ChargeListCallback {
        void onChargeListLoaded(List<ChargeRecord> chargeRecords);
    }

    /**
     * Each query path calls only one of these: queryEntryBeauty calls onBeautyLoaded and
     * queryUnuploadedBeauties calls onBeautyListLoaded, so implementers can leave the other empty.
     */
    public interface EntryBeautyCallback {
        void onBeautyLoaded(EntryBeautyBean entryBeautyBean);

        void onBeautyListLoaded(List<EntryBeautyBean> entryBeautyBeanList);
    }

    /**
     * queryUserClick calls only onUserClickLoaded, with null for no pending row, and
     * queryAllUserClicks calls only onUserClickMapLoaded, with a map that may be empty.
     */
    public interface UserClickCallback {
        void onUserClickLoaded(UploadUserClickBean.UserClick userClick);

        void onUserClickMapLoaded(Map<String, List<UploadUserClickBean.UserClick>> userClickMap);
    }

}
