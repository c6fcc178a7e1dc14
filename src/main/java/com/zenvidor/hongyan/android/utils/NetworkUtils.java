/*
 * Connectivity checks forward to NetworkUtils2, while the version helpers read the installed
 * package info and fall back to empty text or "0" when it cannot be read.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenvidor.hongyan.android.application.sfApplication;

/**
 * Connectivity and the app version that requests and the user agent report.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, so the result falls back to empty
            // text.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's version code, as text. */
    public static String getClientVersion() {
        Context context = sfApplication.getContext();
        try {
            // Uses the application context, so no caller context is needed; version code 12 is
            // returned as "12".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
