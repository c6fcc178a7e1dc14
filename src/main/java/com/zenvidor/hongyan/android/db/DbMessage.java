package com.zenvidor.hongyan.android.db;

import android.content.ContentValues;

/**
 * One job for {@link DbWorkerHandler} (sent as Message.obj): the request and the callback that
 * its operation reports to.
 */
public class DbMessage {

    /** What to run: sql for queries, table/values/where for insert, update and delete. */
    public static class DbRequest {
        public String sql;
        public String table;
        public ContentValues values;
        public String whereClause;
        public String[] whereArgs;
    }

    public final DbRequest request = new DbRequest();
    public QueryCallback queryCallback;
    public DbInsertCallback insertCallback;
    public DatabaseCallback databaseCallback;
}
