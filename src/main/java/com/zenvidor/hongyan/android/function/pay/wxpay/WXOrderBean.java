/*
 * Holds a WeChat app-pay order through getters only. With no setters or constructor, the fields
 * are set only by reflection-based filling, and any field absent from the source stays null.
 */
package com.zenvidor.hongyan.android.function.pay.wxpay;

/**
 * WeChat app-pay order from the buy request.
 */
public class WXOrderBean {
    private String appid;
    private String mch_id;
    private String prepay_id;
    private String nonce_str;
    private String timestamp;
    private String sign2;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign2() {
        return sign2;
    }
}
