package com.zenvidor.hongyan.android.function.message.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup built from one layout: the constructor inflates it, then lets the subclass look up its
 * views (findViews) and fill its list (setupRecyclerView). A touch outside closes it.
 */
public abstract class BasePopupWindow extends PopupWindow {
    protected Context context;
    protected View contentView;

    public BasePopupWindow(Context context, int layoutId) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        findViews();
        setupRecyclerView();
    }

    protected abstract void findViews();

    protected abstract void setupRecyclerView();
}
