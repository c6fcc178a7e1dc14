/*
 * Contract that WheelView draws from: getItemsCount bounds the indexes, and the wheel calls
 * getItemText only with indexes from 0 to that count minus one.
 */
package com.zenvidor.hongyan.android.function.mine.view.wheelview.adapter;

import android.content.Context;

/**
 * The items of a wheel as texts.
 */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);
}
