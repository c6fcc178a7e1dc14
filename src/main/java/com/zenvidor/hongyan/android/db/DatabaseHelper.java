/*
 * Owns the schema of the app's SQLite file, hongyan.db, at schema version 12, and shares one
 * lazily built helper. A new file runs onCreate, which builds the tables from the create strings
 * held in fields. An older file runs onUpgrade, which steps through an ordered list of migrations,
 * one per version step. Fresh installs and the migrations that rebuild a table share the same
 * create string, so editing one changes both paths. The table name fields are public and are read
 * by the record managers and the provider.
 */
package com.zenvidor.hongyan.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Step 1 to 2. A plain CREATE TABLE fails if the table already exists, so this step needs
     * report_visit and user_message_count to be absent.
     */
    private Migration initialTablesMigration = new Migration() {
        @Override
        public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(reportVisitCreateSql);
            db.execSQL(userMessageCountCreateSql);
        }
    };

    /**
     * Step 2 to 3: drops user_send_count and creates huihe_count.
     */
    private Migration huiheCountMigration = new Migration() {
        @Override
        public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(" DROP TABLE IF EXISTS " + userSendCountTable);
            db.execSQL(huiheCountCreateSql);
        }
    };

    /**
     * Step 3 to 4: drops and recreates call_info, which discards its rows.
     */
    private Migration callInfoMigration = new Migration() {
        @Override
        public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(" DROP TABLE IF EXISTS " + callInfoTable);
            db.execSQL(callInfoCreateSql);
        }
    };

    /**
     * Step 4 to 5. The say_hello_girl string uses IF NOT EXISTS, so this step does not fail if
     * that table is present. youpiao_info is dropped and rebuilt empty.
     */
    private Migration youpiaoInfoMigration = new Migration() {
        @Override
        public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(sayHelloGirlCreateSql);
            db.execSQL(" DROP TABLE IF EXISTS " + youpiaoInfoTable);
            db.execSQL(youpiaoInfoCreateSql);
        }
    };

    /**
     * Step 5 to 6: adds enter_beauty, user_click and show_notification_view with plain CREATE
     * TABLE.
     */
    private Migration enterBeautyMigration = new Migration() {
        @Override
        public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(enterBeautyCreateSql);
            db.execSQL(userClickCreateSql);
            db.execSQL(notificationViewCreateSql);
        }
    };

    /**
     * Step 6 to 7: rebuilds user_click from the current create string, so rows stored under the
     * previous columns are lost.
     */
    private Migration userClickMigration = new Migration() {
        @Override
        public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(" DROP TABLE IF EXISTS " + userClickTable);
            db.execSQL(userClickCreateSql);
        }
    };

    /**
     * Step 7 to 8: rebuilds call_invitation with its single invite_id column.
     */
    private Migration callInvitationMigration = new Migration() {
        @Override
        public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(" DROP TABLE IF EXISTS " + callInvitationTable);
            db.execSQL(callInvitationCreateSql);
        }
    };

    /**
     * Step 8 to 9: rebuilds call_info again. Its create string already includes uid, and the step
     * 9 to 10 migration depends on that.
     */
    private Migration callInfoResetMigration = new Migration() {
        @Override
        public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(" DROP TABLE IF EXISTS " + callInfoTable);
            db.execSQL(callInfoCreateSql);
        }
    };

    /**
     * The create strings below concatenate these names when the class initializes. Reassigning a
     * name later would not change the SQL already built.
     */
    public static String endChargingTable = "end_charging_time";
    public static String userSendCountTable = "user_send_count";
    public static String reportVisitTable = "report_visit";
    public static String youpiaoInfoTable = "youpiao_info";
    public static String huiheCountTable = "huihe_count";
    public static String sayHelloGirlTable = "say_hello_girl";
    public static String notificationViewTable = "show_notification_view";
    public static String enterBeautyTable = "enter_beauty";
    public static String userClickTable = "user_click";
    public static String callInvitationTable = "call_invitation";
    public static String messageRecordTable = "message_record";
    public static String warnTipsTable = "warn_tips";
	
	private static String endChargingCreateSql = "CREATE TABLE " + endChargingTable + "(" +
            "id INTEGER PRIMARY KEY ," +
            "recondid TEXT," +
            "thirdid TEXT," +
            "beautyid TEXT," +
            "uid TEXT," +
            "thirdstart TEXT," +
            "nowclient TEXT," +
            "status TEXT," +
            "type TEXT" +
            ");";
	
	/**
	 * Because id is INTEGER PRIMARY KEY, it is an alias of the SQLite rowid, so inserts that omit
	 * it get the next rowid.
	 */
	public static String reportVisitCreateSql = "CREATE TABLE " + reportVisitTable + "(" +
			"id INTEGER PRIMARY KEY ," +
			"userid TEXT," +
			"reporttime TEXT" +
			");";

    public static String userMessageCountTable = "user_message_count";
    private static String userMessageCountCreateSql = "CREATE TABLE " + userMessageCountTable + "(" +
            "id INTEGER PRIMARY KEY ," +
            "day_start TEXT, uid TEXT ," +
            "beauty_uid TEXT, user_text_count TEXT, user_voice_count TEXT, user_pic_count TEXT" +
            ");";

    private static String huiheCountCreateSql = "CREATE TABLE " + huiheCountTable + "(" +
            "id INTEGER PRIMARY KEY ," +
            "uid TEXT ," +
            "beauty_uid TEXT, send_count INTEGER, receive_count INTEGER, huihe_count INTEGER" +
            ");";

    /**
     * This is the only create string with IF NOT EXISTS and AUTOINCREMENT, and its key is named
     * _id rather than id. AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
     */
    private static final String sayHelloGirlCreateSql = "CREATE TABLE IF NOT EXISTS " + sayHelloGirlTable + "(" +
            "_id INTEGER PRIMARY KEY autoincrement, "
            + "uid TEXT, " +
            "beauty_uid TEXT" +
            ");";

    private static String youpiaoInfoCreateSql = "CREATE TABLE " + youpiaoInfoTable + "(" +
            "id INTEGER PRIMARY KEY ," +
            "uid TEXT ," +
            "beauty_id TEXT, count INTEGER, charge INTEGER, time TEXT" +
            ");";
    private static String notificationViewCreateSql = "CREATE TABLE " + notificationViewTable + "(" +
            "id INTEGER PRIMARY KEY ," +
            "uid TEXT ," +
            "beauty_id TEXT" +
            ");";
    /**
     * When an insert omits them, timestamp defaults to SQLite's current local time and isUpload
     * defaults to 0.
     */
    private static String enterBeautyCreateSql = "CREATE TABLE " + enterBeautyTable
            + "(" +
            "id INTEGER PRIMARY KEY ," +
            "timestamp TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))," +
            "uid TEXT ," +
            "beauty_id TEXT,isUpload INTEGER DEFAULT 0" +
            ");";

    private static String userClickCreateSql = "CREATE TABLE " + userClickTable + "(" +
            "id INTEGER PRIMARY KEY ," +
            "uid TEXT , " +
            "beauty_id TEXT, click1 INTEGER, click2 INTEGER, click3 INTEGER, buyVip INTEGER," +
            "buyYoupiao INTEGER, timestamp TEXT, click_noyoupiao INTEGER, click_novip INTEGER" +
            ");";

    /**
     * There is no key column, so the same invite id can be stored more than once.
     * InviteRecordManager.hasInvite only tests whether a row exists.
     */
    private static String callInvitationCreateSql = "CREATE TABLE " + callInvitationTable + "(" +
            "invite_id TEXT" +
            ");";

    public static String callInfoTable = "call_info";

    private static String callInfoCreateSql = "CREATE TABLE " + callInfoTable + "(" +
            "id INTEGER PRIMARY KEY ," +
            "uid TEXT," +
            "start_time TEXT ," +
            "channel_id TEXT, duration TEXT, channel_time TEXT," +
            "result TEXT," +
            "total_minutes TEXT" +
            ");";

    /**
     * There is no key, so a user and beauty pair stays single only if callers delete before
     * inserting, as MessageRecordManager.replaceRecord does.
     */
    private static String messageRecordCreateSql = "CREATE TABLE " + messageRecordTable + "(" +
            "user_id TEXT," +
            "beauty_id TEXT," +
            "message_type INTEGER," +
            "type INTEGER" +
            ");";

    private static String warnTipsCreateSql = "CREATE TABLE " + warnTipsTable + "(" +
            "user_id TEXT," +
            "beauty_id TEXT," +
            "show INTEGER" +
            ");";

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully built helper to
	 * other threads.
	 */
	private static volatile DatabaseHelper instance;
	
	public DatabaseHelper(Context context) {
		// The upgrade loop reads migrations up to index newVersion - 2. At version 12 that is
		// index 10, so raising this number requires appending one migration per step.
		super(context, "hongyan.db", null, 12);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // setTransactionSuccessful is reached only after every create statement has run. No table
        // references another, so the order of statements is free.
        db.beginTransaction();
        db.execSQL(userMessageCountCreateSql);
        db.execSQL(reportVisitCreateSql);
		db.execSQL(huiheCountCreateSql);
        db.execSQL(callInfoCreateSql);
        db.execSQL(sayHelloGirlCreateSql);
        db.execSQL(youpiaoInfoCreateSql);
        db.execSQL(notificationViewCreateSql);
        db.execSQL(enterBeautyCreateSql);
        db.execSQL(userClickCreateSql);
        db.execSQL(callInvitationCreateSql);
        db.execSQL(messageRecordCreateSql);
        db.execSQL(warnTipsCreateSql);
        db.setTransactionSuccessful();
        db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // migrations.get(v - 1) upgrades the schema from version v to v + 1
        List<Migration> migrations = new ArrayList<>();
        // List position is the version step. Inserting an entry in the middle would shift every
        // later migration onto a different version.
        migrations.add(initialTablesMigration);
        migrations.add(huiheCountMigration);
        migrations.add(callInfoMigration);
        migrations.add(youpiaoInfoMigration);
        migrations.add(enterBeautyMigration);
        migrations.add(userClickMigration);
        migrations.add(callInvitationMigration);
        migrations.add(callInfoResetMigration);
        // Step 9 to 10: rebuilds message_record empty, then handles call_info's uid column as the
        // inner comment explains.
        migrations.add(new Migration() {
            @Override
            public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL(" DROP TABLE IF EXISTS " + messageRecordTable);
                db.execSQL(messageRecordCreateSql);
                // From version 8 or older, call_info was just made again with its uid column.
                if (oldVersion >= 9) {
                    db.execSQL(" ALTER TABLE " + callInfoTable + " ADD uid varchar");
                }
            }
        });
        // Step 10 to 11: drops and recreates say_hello_girl, so its rows are discarded.
        migrations.add(new Migration(){
            @Override
            public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL(" DROP TABLE IF EXISTS " + sayHelloGirlTable);
                db.execSQL(sayHelloGirlCreateSql);
            }
        });
        // Step 11 to 12. This field is declared below onUpgrade, but as an instance field it is
        // set before any method runs.
        migrations.add(warnTipsMigration);

        db.beginTransaction();
        // Each step receives the overall oldVersion and newVersion, not its own step numbers.
        // Example: an upgrade from 10 to 12 runs i = 9, the say_hello_girl rebuild, and then i =
        // 10, warnTipsMigration.
        for(int i = oldVersion - 1; i < newVersion - 1; i++){
            migrations.get(i).migrate(db, oldVersion, newVersion);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private Migration warnTipsMigration = new Migration() {
        @Override
        public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(" DROP TABLE IF EXISTS " + warnTipsTable);
            db.execSQL(warnTipsCreateSql);
        }
    };

    /**
     * The first null test skips the lock once the helper exists. The second test stops two threads
     * that both saw null from each building one. Only the context from the first call is used.
     */
    public static DatabaseHelper getInstance(Context context){
        if(instance == null){
            synchronized (DatabaseHelper.class){
                if(instance == null){
                    instance = new DatabaseHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Each step receives the database while onUpgrade's transaction is open.
     */
    private interface Migration{
        void migrate(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
