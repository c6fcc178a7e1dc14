package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * One gold recharge option: gold for money (yuan). discount_type 1 shows discount_text as bonus
 * gold, 2 to 4 as a discount note, and 3 also the struck-through old_money.
 */
public class PayChargeBean implements IBean, Serializable {
    private int gold;
    private int money;
    private int old_money;
    private int discount_type;
    private String discount_text;

    public int getGold() {
        return gold;
    }

    public int getMoney() {
        return money;
    }

    public int getOld_money() {
        return old_money;
    }

    public int getDiscount_type() {
        return discount_type;
    }

    public String getDiscount_text() {
        return discount_text;
    }
}
