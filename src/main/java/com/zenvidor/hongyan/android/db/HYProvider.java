/*
 * Exposes the user_message_count table as a content provider at one URI path, matched as code 1.
 * Any other URI gets null or 0 back. onCreate gets the shared helper's writable database once and
 * every later call reuses it. Query cursors watch USER_MESSAGE_COUNT_URI, and inserts, updates and
 * deletes that change rows notify that URI, so watching cursors are told to reload.
 */
package com.zenvidor.hongyan.android.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenvidor.hongyan.android.application.sfApplication;

public class HYProvider extends ContentProvider {

    public static final Uri USER_MESSAGE_COUNT_URI = Uri.parse("content://cn.mmh.msxa/USER_MESSAGE_COUNT");

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("cn.mmh.msxa", "USER_MESSAGE_COUNT", 1);
    }

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // getInstance returns the shared helper; the context passed matters only if this is the
        // first call.
        dbHelper = DatabaseHelper.getInstance(sfApplication.getContext());
        // Opening here can run DatabaseHelper.onCreate or onUpgrade while the provider starts,
        // which Android does on the main thread.
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (database != null && uriMatcher.match(uri) == 1) {
            cursor = database.query(MessageCountTable.tableName, projection, selection, selectionArgs, null, null, sortOrder);
            // The cursor watches the fixed count URI, not the requested one, so the notifyChange
            // calls below reach it.
            cursor.setNotificationUri(getContext().getContentResolver(), USER_MESSAGE_COUNT_URI);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/" + MessageCountTable.tableName;
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;
        if (database != null && uriMatcher.match(uri) == 1) {
            long row = database.insert(MessageCountTable.tableName, null, values);
            // row is -1 when the insert fails, so no change is announced in that case.
            if(row > 0){
                getContext().getContentResolver().notifyChange(USER_MESSAGE_COUNT_URI, null);
            }
            // Example: a row stored with rowid 7 returns the request URI with /7 appended. A
            // failed insert still returns a URI, ending in /-1.
            insertUri = ContentUris.withAppendedId(uri, row);
        }
        return insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        if (database != null && uriMatcher.match(uri) == 1) {
            count = database.delete(MessageCountTable.tableName, selection, selectionArgs);
            if(count > 0){
                getContext().getContentResolver().notifyChange(USER_MESSAGE_COUNT_URI, null);
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        if (database != null && uriMatcher.match(uri) == 1) {
            count = database.update(MessageCountTable.tableName, values, selection, selectionArgs);
            if(count > 0){
                getContext().getContentResolver().notifyChange(USER_MESSAGE_COUNT_URI, null);
            }
        }
        return count;
    }
}
