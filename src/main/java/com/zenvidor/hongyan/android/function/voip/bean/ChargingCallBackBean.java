package com.zenvidor.hongyan.android.function.voip.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The answer to one billing tick: t echoes the tick's sequence, gold is the balance left, and
 * insufficient 1 means the balance cannot pay for the next minute.
 */
public class ChargingCallBackBean implements IBean {
    private long t;
    private int gold;
    private int insufficient;
    private String insufficient_tips;

    public long getT() {
        return t;
    }

    public int getGold() {
        return gold;
    }

    public int getInsufficient() {
        return insufficient;
    }

    public String getInsufficient_tips() {
        return insufficient_tips;
    }
}
