/*
 * Resource lookups that all go through the application context from sfApplication.getContext(), so
 * they can be called without an activity or view at hand.
 */
package com.zenvidor.hongyan.android.utils;

import android.graphics.drawable.Drawable;

import com.zenvidor.hongyan.android.application.sfApplication;

/**
 * 资源文件获取工具类
 */
public class ResourceUtils {
    public static int getColor2(int colorId) {
        return sfApplication.getContext().getResources().getColor(colorId);
    }

    /**
     * Rounds the pixel size to the nearest int, so 10.5 px gives 11 and 10.4 px gives 10.
     */
    public static int getDimensionRounded(int dimenId) {
        return Math.round(sfApplication.getContext().getResources().getDimension(dimenId));
    }

    public static Drawable getDrawable2(int drawableId) {
        return sfApplication.getContext().getResources().getDrawable(drawableId);
    }

    public static String getString2(int strId) {
        return sfApplication.getContext().getResources().getString(strId);
    }

    /**
     * Delegates to getDrawable2, just as getString delegates to getString2.
     */
    public static Drawable getDrawable(int drawableId) {
        return getDrawable2(drawableId);
    }

    public static String getString(int strId) {
        return getString2(strId);
    }

    /**
     * args fill the string's format placeholders, so "%1$d items" with 3 gives "3 items".
     */
    public static String getFormattedString(int strId, Object... args) {
        return sfApplication.getContext().getResources().getString(strId, args);
    }
}
