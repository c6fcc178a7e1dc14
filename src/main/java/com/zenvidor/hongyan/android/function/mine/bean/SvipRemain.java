package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * Remaining SVIP time as months and days. forever is 1 for a membership that does not expire.
 */
public class SvipRemain implements IBean, Serializable {
    private int month;
    private int day;
    private int forever;

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isForeverVip() {
        return forever == 1;
    }
}
