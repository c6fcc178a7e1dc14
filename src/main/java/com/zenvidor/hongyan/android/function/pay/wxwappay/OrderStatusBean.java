package com.zenvidor.hongyan.android.function.pay.wxwappay;

/**
 * Order state from "orderstatus". pay_status: 0 cancelled, 1 paid, 2 failed; charge_status 1 when
 * the goods were delivered.
 */
public class OrderStatusBean {
    private int pay_status;
    private int charge_status;

    public int getPay_status() {
        return pay_status;
    }

    public int getCharge_status() {
        return charge_status;
    }
}
