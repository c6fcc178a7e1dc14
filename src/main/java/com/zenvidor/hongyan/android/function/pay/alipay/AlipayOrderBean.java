package com.zenvidor.hongyan.android.function.pay.alipay;

/**
 * Alipay order from the buy request: either a signed order string for the app SDK or an H5 pay
 * page URL (pay_info).
 */
public class AlipayOrderBean {
    private String order_id;
    private String signatures;
    private String pay_info;

    public String getOrder_id() {
        return order_id;
    }

    public String getSignatures() {
        return signatures;
    }

    public String getPay_info() {
        return pay_info;
    }
}
