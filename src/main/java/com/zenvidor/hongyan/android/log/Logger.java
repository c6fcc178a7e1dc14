/*
 * Every helper ends in android.util.Log at a fixed priority. debug and log go through d, info and
 * logInfo through i, and error through e, each using TAG when no tag is given. verbose and the
 * three-argument error call Log directly.
 */
package com.zenvidor.hongyan.android.log;

import android.util.Log;

/**
 * App-wide log helper over android.util.Log. Calls without a tag log under {@link #TAG}.
 */
public class Logger {
    /**
     * The tag used by every helper that takes no tag argument.
     */
    public static final String TAG = "hongyan";

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before it reaches Log, and d, e, i,
        // verbose and error all do the same.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void error(String msg) {
        e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        // Passes tr on, so Log prints its stack trace after the message.
        Log.e(tag, String.valueOf(msg), tr);
    }
}
