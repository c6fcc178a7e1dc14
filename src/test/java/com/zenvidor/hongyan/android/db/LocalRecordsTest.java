/*
 * Tests the app's local database hongyan.db. oldDatabase writes a file at an older schema version,
 * holding one huihe_count row and one call_info row, and the next getWritableDatabase upgrades it
 * to version 12. Other tests use MessageRecordManager, InviteRecordManager, WarnTipsRecorder, the
 * HYProvider content URI, pending tip uploads through PendingMessageSender, and BeautyRecordDb's
 * merging of quick repeated writes. Results are checked with raw SQL row counts, mostly through
 * AppDriver.await because the writes land asynchronously.
 */
package com.zenvidor.hongyan.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.message.bean.UploadUserClickBean;
import com.zenvidor.hongyan.android.function.message.helper.PendingMessageSender;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.server.ApiError;
import standin.server.MessagesApi;
import standin.server.Store;

/** The app's local records in hongyan.db, its upgrade from older versions, and the content provider. */
public class LocalRecordsTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    /** Replaces hongyan.db by a file of the given old version, with one row of counts and of calls. */
    private static void oldDatabase(int version, boolean callInfoHasUid) {
        // The helper's open connection is closed before the file is deleted. The next
        // getWritableDatabase then opens the replaced file and sees the old version.
        DatabaseHelper.getInstance(AppDriver.app()).close();
        File file = AppDriver.app().getDatabasePath("hongyan.db");
        AppDriver.app().deleteDatabase("hongyan.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE report_visit(id INTEGER PRIMARY KEY, userid TEXT, reporttime TEXT)");
        db.execSQL("CREATE TABLE user_message_count(id INTEGER PRIMARY KEY, day_start TEXT, uid TEXT, beauty_uid TEXT,"
                + " user_text_count TEXT, user_voice_count TEXT, user_pic_count TEXT)");
        db.execSQL("CREATE TABLE huihe_count(id INTEGER PRIMARY KEY, uid TEXT, beauty_uid TEXT, send_count INTEGER,"
                + " receive_count INTEGER, huihe_count INTEGER)");
        // With callInfoHasUid false, call_info has no uid column, as in the old versions the tests
        // build.
        db.execSQL("CREATE TABLE call_info(id INTEGER PRIMARY KEY, " + (callInfoHasUid ? "uid TEXT, " : "")
                + "start_time TEXT, channel_id TEXT, duration TEXT, channel_time TEXT, result TEXT, total_minutes TEXT)");
        db.execSQL("CREATE TABLE say_hello_girl(_id INTEGER PRIMARY KEY autoincrement, uid TEXT, beauty_uid TEXT)");
        db.execSQL("CREATE TABLE youpiao_info(id INTEGER PRIMARY KEY, uid TEXT, beauty_id TEXT, count INTEGER, charge INTEGER, time TEXT)");
        db.execSQL("CREATE TABLE show_notification_view(id INTEGER PRIMARY KEY, uid TEXT, beauty_id TEXT)");
        db.execSQL("CREATE TABLE enter_beauty(id INTEGER PRIMARY KEY, timestamp TIMESTAMP NOT NULL DEFAULT"
                + " (datetime('now','localtime')), uid TEXT, beauty_id TEXT, isUpload INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE user_click(id INTEGER PRIMARY KEY, uid TEXT, beauty_id TEXT, click1 INTEGER, click2 INTEGER,"
                + " click3 INTEGER, buyVip INTEGER, buyYoupiao INTEGER, timestamp TEXT, click_noyoupiao INTEGER, click_novip INTEGER)");
        db.execSQL("CREATE TABLE call_invitation(invite_id TEXT)");
        // The seeded counts row has uid 1, beauty_uid 2, send_count 4, receive_count 3 and
        // huihe_count 3. The upgrade test looks for it by uid and receive_count.
        db.execSQL("INSERT INTO huihe_count(uid, beauty_uid, send_count, receive_count, huihe_count) VALUES (?, ?, 4, 3, 3)",
                new Object[]{"1", "2"});
        db.execSQL("INSERT INTO call_info(channel_id, duration) VALUES (?, ?)", new Object[]{"ch1", "60"});
        // setVersion stores the schema version that the helper compares with its own version to
        // decide on an upgrade.
        db.setVersion(version);
        db.close();
    }

    private static int count(SQLiteDatabase db, String sql, String... args) {
        // Returns only the number of rows, and try-with-resources closes the cursor even when the
        // query throws.
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.getCount();
        }
    }

    @Test
    public void databasesOfVersions8And9UpgradeKeepingTheirCountsAndCalls() {
        // Each pass rebuilds the file, so version 9 is upgraded from its own fresh copy and not
        // from the result of version 8.
        for (int version : new int[]{8, 9}) {
            // Version 9 is the last whose call_info has no uid; older files get call_info anew.
            oldDatabase(version, false);
            SQLiteDatabase db = DatabaseHelper.getInstance(AppDriver.app()).getWritableDatabase();
            assertEquals(12, db.getVersion());
            assertEquals(1, count(db, "select * from huihe_count where uid = ? and receive_count = 3", "1"));
            // Selecting uid works for both versions, which proves call_info has a uid column after
            // the upgrade. The seeded call survives only from version 9: 1 row there, 0 from
            // version 8.
            assertEquals(version == 9 ? 1 : 0, count(db, "select uid from call_info where channel_id = ?", "ch1"));
            // These queries would throw if the upgrade had not created warn_tips and
            // message_record, and both tables start empty.
            assertEquals(0, count(db, "select * from warn_tips"));
            assertEquals(0, count(db, "select * from message_record"));
        }
    }

    @Test
    public void recordsKeepTheLatestPerBeautyAndInvitesAndWarnTipsAreRemembered() {
        Store.User me = AppDriver.loggedIn(0, "Me");
        MessageRecordManager records = MessageRecordManager.getInstance();
        // Two replaceRecord calls for beauty 7 leave one record, and insertRecord adds one for 8,
        // so the map ends with 2 entries and 7's message type is 1.
        records.replaceRecord(me.uid, "7", 1, 0);
        records.replaceRecord(me.uid, "7", 1, 1);
        records.insertRecord(me.uid, "8", 2, 0);
        AppDriver.await("the latest record per beauty", () -> records.getRecords().size() == 2
                && records.getRecords().get("7").getMessageType() == 1);

        InviteRecordManager invites = InviteRecordManager.getInstance(AppDriver.app());
        // The check runs before saving, so the later true result comes from saveInvite and not
        // from leftover state.
        assertFalse(invites.hasInvite("inv"));
        invites.saveInvite("inv");
        AppDriver.await("the invite", () -> invites.hasInvite("inv"));

        WarnTipsRecorder tips = WarnTipsRecorder.getInstance();
        tips.markShown("7");
        AppDriver.await("the tip", () -> tips.hasShown("7"));
        assertFalse(tips.hasShown("8"));
    }

    @Test
    public void theProviderServesTheMessageCountsAndTellsObservers() {
        Uri uri = HYProvider.USER_MESSAGE_COUNT_URI;
        boolean[] told = {false};
        // The observer is registered before the insert, so told becomes true only if the provider
        // notifies after the insert.
        AppDriver.app().getContentResolver().registerContentObserver(uri, false, new android.database.ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                told[0] = true;
            }
        });
        ContentValues values = new ContentValues();
        values.put("uid", "1");
        values.put("beauty_uid", "2");
        values.put("user_text_count", "5");
        Uri row = AppDriver.app().getContentResolver().insert(uri, values);
        // The returned URI ends in the new row's id, a positive integer with no leading zero.
        assertTrue(row.toString(), row.getLastPathSegment().matches("[1-9][0-9]*"));
        AppDriver.pump(50);
        assertTrue(told[0]);
        try (Cursor cursor = AppDriver.app().getContentResolver().query(uri, null, "uid = ?", new String[]{"1"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("5", cursor.getString(cursor.getColumnIndex("user_text_count")));
        }
        // A path the provider does not serve deletes 0 rows.
        assertEquals(0, AppDriver.app().getContentResolver().delete(Uri.parse("content://cn.mmh.msxa/OTHER"), null, null));
    }

    @Test
    public void chargeTipsLeftByAnEarlierRunAreSentAtConnectAndKeptWhenTheServerRefuses() {
        Store.User me = AppDriver.loggedIn(0, "Me");
        SQLiteDatabase db = DatabaseHelper.getInstance(AppDriver.app()).getWritableDatabase();
        // This row plays a tip left by an earlier run: beauty 9, count 2, charge 20. Connecting
        // after launch should upload it.
        db.execSQL("INSERT INTO youpiao_info(uid, beauty_id, count, charge, time) VALUES (?, '9', 2, 20, 't1')", new Object[]{me.uid});
        driver.launch();
        driver.follow(MainActivity.class, true);
        // sent is fetched once and then awaited, so it fills as uploads reach the server.
        List<Map<String, String>> sent = MessagesApi.uploads(AppDriver.server(), "tipsmessage");
        AppDriver.await("the tip upload", () -> !sent.isEmpty());
        assertEquals("9", sent.get(0).get("beauty_id"));
        assertEquals("20", sent.get(0).get("charge"));
        // After a successful upload the sent row is deleted.
        AppDriver.await("the sent record deleted", () -> count(db, "select * from youpiao_info") == 0);

        db.execSQL("INSERT INTO youpiao_info(uid, beauty_id, count, charge, time) VALUES (?, '9', 1, 10, 't2')", new Object[]{me.uid});
        // With the tips route failing with a 500, loadAndSend must keep the t2 row. The finally
        // block restores the route for later tests.
        AppDriver.server().route("tipsmessage", call -> {
            throw new ApiError(500, "down");
        });
        try {
            new PendingMessageSender().loadAndSend();
            AppDriver.pump(1000);
            assertEquals(1, count(db, "select * from youpiao_info where time = 't2'"));
        } finally {
            AppDriver.server().route("tipsmessage", MessagesApi.upload(AppDriver.server(), "tipsmessage"));
        }
    }

    @Test
    public void twoQuickSendsToTheSameHostAreBothCounted() {
        Store.User me = AppDriver.loggedIn(0, "Me");
        SQLiteDatabase db = DatabaseHelper.getInstance(AppDriver.app()).getWritableDatabase();
        // The seeded row for host 7 has send_count 4. Two increments bring it to 6, while host 8
        // gets one new row that reaches 2, so no increment is lost when writes follow each other
        // quickly.
        db.execSQL("INSERT INTO huihe_count(uid, beauty_uid, send_count, receive_count, huihe_count) VALUES (?, '7', 4, 0, 0)", new Object[]{me.uid});
        BeautyRecordDb records = BeautyRecordDb.getInstance(AppDriver.app());
        for (String host : new String[]{"7", "7", "8", "8"}) {
            records.incrementSendCount(me.uid, host);
        }
        AppDriver.await("both sends counted", () -> count(db, "select * from huihe_count where beauty_uid = '7' and send_count = 6") == 1
                && count(db, "select * from huihe_count where beauty_uid = '8' and send_count = 2") == 1);
        // Two increments for a host without a row still produce a single row, not one row per
        // increment.
        assertEquals(1, count(db, "select * from huihe_count where beauty_uid = '8'"));
    }

    @Test
    public void twoQuickClickMergesForTheSameHostAreBothKeptInOnePendingRow() {
        Store.User me = AppDriver.loggedIn(0, "Me");
        SQLiteDatabase db = DatabaseHelper.getInstance(AppDriver.app()).getWritableDatabase();
        // Host 7 starts with click1 at 2. Two merges of click1 1 each bring it to 4, and host 8
        // ends with one row at 2.
        db.execSQL("INSERT INTO user_click(uid, beauty_id, click1, click2, click3, buyVip, buyYoupiao, timestamp, click_noyoupiao, click_novip)"
                + " VALUES (?, '7', 2, 0, 0, 0, 0, '0', 0, 0)", new Object[]{me.uid});
        BeautyRecordDb records = BeautyRecordDb.getInstance(AppDriver.app());
        for (String host : new String[]{"7", "7", "8", "8"}) {
            UploadUserClickBean.UserClick click = new UploadUserClickBean.UserClick();
            click.setBeauty_uid(host);
            click.setClick1(1);
            click.setTimestamp("0");
            records.mergeUserClick(click);
        }
        AppDriver.await("both clicks kept", () -> count(db, "select * from user_click where beauty_id = '7' and click1 = 4") == 1
                && count(db, "select * from user_click where beauty_id = '8' and click1 = 2") == 1);
        // The two merges for host 8 share one pending row instead of inserting two.
        assertEquals(1, count(db, "select * from user_click where beauty_id = '8'"));
    }
}
