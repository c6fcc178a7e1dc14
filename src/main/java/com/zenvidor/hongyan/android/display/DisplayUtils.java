/*
 * Converts between dp and px using the system display density, which is read once when the class
 * loads, and reads screen height and navigation-bar data from resources.
 */
package com.zenvidor.hongyan.android.display;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;

import com.zenvidor.hongyan.android.application.sfApplication;

public class DisplayUtils {
    /**
     * Taken from Resources.getSystem(), so the value does not depend on any activity's
     * configuration and stays fixed after class load.
     */
    private final static float density;

    static {
        density = Resources.getSystem().getDisplayMetrics().density;
    }

    static {
        new Canvas();
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5, which becomes 28 px.
        return Math.round(dp * density);
    }

    public static int pxToDp(int px) {
        // Float division then rounding: 28 px at density 2.75 is about 10.18, which becomes 10 dp.
        return Math.round(px / density);
    }

    /**
     * 获取当前屏幕高度的像素值
     *
     * @return 当前屏幕高度的像素值
     */
    public static int getScreenHeight() {
        return sfApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取当前屏幕的高度的dp值
     *
     * @return 当前屏幕高度的dp值
     */
    public static int getScreenHeightDp() {
        return pxToDp(getScreenHeight());
    }

    /** Whether the screen shows a software navigation bar. */
    public static boolean hasNavigationBar(Activity activity) {
        Resources resources = activity.getResources();
        // Looks up the framework flag; when the resource is absent the id is 0 and the method
        // returns false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the framework dimension does not exist.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
