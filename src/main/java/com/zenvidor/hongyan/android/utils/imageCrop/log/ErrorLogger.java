package com.zenvidor.hongyan.android.utils.imageCrop.log;

import com.zenvidor.hongyan.android.log.Logger;

/**
 * Logs errors through {@link Logger} under the tag "ErrorLogger".
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(String message) {
        Logger.error(TAG, message);
    }

    public static void log(String message, Throwable throwable) {
        Logger.error(TAG, message, throwable);
    }
}
