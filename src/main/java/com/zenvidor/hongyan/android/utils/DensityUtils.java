/*
 * Caches display density, screen size and status bar height in static fields. Until init runs,
 * density is 1 and the sizes are 0.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics read once by {@link #init(Context)} at app start, and dp to px conversion.
 */
public class DensityUtils {

    public static float density = 1.0f;
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The status bar height is looked up by name in the android package. Id 0 means not found,
        // and statusBarHeight then stays 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        }
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds positive values. For example, 10 dp at density 2.75
        // gives 27.5 + 0.5, which is 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }
}
