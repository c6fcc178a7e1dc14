package com.zenvidor.hongyan.android.function.pay.wxwappay;

/**
 * WeChat H5 pay order from the buy request: the pay page URL and the order number.
 */
public class OrderBean {
    private String pay_info;
    private String out_trade_no;

    public String getPay_info() {
        return pay_info;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
