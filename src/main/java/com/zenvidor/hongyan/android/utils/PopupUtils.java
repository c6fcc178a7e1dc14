/*
 * Builds a focusable PopupWindow around a given view, with the app's popup animation and dismissal
 * on outside touch.
 */
package com.zenvidor.hongyan.android.utils;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.zenvidor.hongyan.android.R;

/**
 * Popupwindow 弹窗类封装
 */
public class PopupUtils {

    /**
     * 初始化PopupWindow
     */
    public static PopupWindow createPopupWindow(View view, int width, int height) {
        // 设置PopupWindow 弹窗视图，和宽高
        PopupWindow popupWindow = new PopupWindow(view, width, height, true);

        // 设置PopupWindow 的弹出和消失效果
        popupWindow.setAnimationStyle(R.style.SendGift_popupwindow_anim);

        // 设置 PopupWindow 背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置触摸关闭事件
        popupWindow.setOutsideTouchable(true);

        // 设置popupWindow关闭监听
        popupWindow.setOnDismissListener(null);

        // The empty BitmapDrawable background lets outside touches dismiss the window on older
        // platforms; the dismiss listener is cleared, so callers attach their own after this
        // returns.
        return popupWindow;
    }
}
