/*
 * Shows short toasts using a context stored once through setAppContext, which must run before any
 * show method. It offers string and resource variants, a variant placed near the bottom of the
 * screen, and helpers that skip empty messages.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.zenvidor.hongyan.android.utils.network.ErrorCollector;

public class ToastUtils {

    private static Context appContext;

    public static void setAppContext(Context context) {
        ToastUtils.appContext = context;
    }

    public static void showBottomToast(int resId) {
        String msg = appContext.getString(resId);
        showBottomToast(msg);
    }

    public static void showToast(int resId) {
        Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
    }


    public static void showBottomToast(String msg) {
        Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        // The toast is centered horizontally and raised 150 dp, converted to pixels, above the
        // bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(150.0F));
        toast.show();
    }

    public static void showToast(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showText(String msg) {
        showToast(msg);
    }

    public static void showErrorToast(String msg) {
        showToast(msg);
    }

    public static void showResultMessage(ErrorCollector errorCollector) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(errorCollector.getMessage())) {
            ToastUtils.showToast(errorCollector.getMessage());
        }
    }

    public static void showResultMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(message);
        }
    }
}
