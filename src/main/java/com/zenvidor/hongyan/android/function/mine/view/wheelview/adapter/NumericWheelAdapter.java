/*
 * Maps wheel indexes to consecutive integers starting at minValue, formatting each one and
 * appending a label.
 */
package com.zenvidor.hongyan.android.function.mine.view.wheelview.adapter;

import android.content.Context;

/**
 * Wheel items for the numbers minValue..maxValue, each formatted with format (e.g. "%02d") and
 * followed by the label (e.g. "CM").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        // A null label becomes the empty string, so getItemText never appends "null".
        this.label = label != null ? label : "";
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 1..12 gives 12 items, while a maxValue below minValue gives zero
        // or fewer.
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = minValue + index;
        // Index 0 of a 150..220 wheel with "%02d" and label "CM" reads "150CM"; without a format
        // the plain decimal is used.
        return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
    }
}
