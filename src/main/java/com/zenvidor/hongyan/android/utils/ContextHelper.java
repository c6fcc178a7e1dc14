package com.zenvidor.hongyan.android.utils;

import android.content.Context;

/**
 * Holds the application context set at start.
 */
public class ContextHelper {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
