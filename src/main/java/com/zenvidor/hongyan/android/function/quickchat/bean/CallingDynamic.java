package com.zenvidor.hongyan.android.function.quickchat.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * How many people are calling: a random count in [min, max) replaces "__NUM__" in text, and is
 * drawn again every duration seconds.
 */
public class CallingDynamic implements IBean {
    private int min;
    private int max;
    private String text;
    private int duration;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getText() {
        return text;
    }

    public int getDuration() {
        return duration;
    }
}
