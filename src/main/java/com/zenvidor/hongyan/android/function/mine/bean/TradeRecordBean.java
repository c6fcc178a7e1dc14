package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * One gold trade: what it was (msg), when (date, "yyyy-MM-dd HH:mm:ss"), its type (500 or less
 * spends gold), the gold amount, and charge_msg, set when a recharge failed.
 */
public class TradeRecordBean implements IBean {
    private String msg;
    private String date;
    private int type;
    private int gold;
    private String charge_msg = "";

    public String getMsg() {
        return msg;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public int getGold() {
        return gold;
    }

    public String getCharge_msg() {
        return charge_msg;
    }
}
