/*
 * Backs a wheel with the array given to the constructor. The count is the array's length, and each
 * item's text comes from String.valueOf, so a null element shows as "null".
 */
package com.zenvidor.hongyan.android.function.mine.view.wheelview.adapter;

import android.content.Context;

/**
 * Wheel items taken from an array, shown with toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    /**
     * The array is held as passed, so later changes to its elements show on the next redraw.
     */
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
