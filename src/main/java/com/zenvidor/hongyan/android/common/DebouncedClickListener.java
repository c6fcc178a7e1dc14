package com.zenvidor.hongyan.android.common;

import android.view.View;

/**
 * <p>
 * 防止快速点击导致的 OnClickListener 多次调用的问题。
 * <p>
 * 使用方法：
 * 将原本 implements OnClickListener 改为 extends DebouncedClickListener，
 * 然后将原本的 onClick(View v) 方法改为 onSingleClick(View v)。
 * <p>
 * 即可防止在短时间内 OnClickListener 的误调用。
 */

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime;
    private View lastView;

    public DebouncedClickListener() {
    }

    private boolean isDoubleClick(View v) {
        if (lastView != v) {
            lastView = v;
            lastClickTime = System.currentTimeMillis();
            return false;
        }
        long curClickTime = System.currentTimeMillis();
        long diff = curClickTime - lastClickTime;
        if (diff >= 0 && diff <= 500) {
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }

    @Override
    public final void onClick(View v) {
        if (!isDoubleClick(v)) {
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
