package com.zenvidor.hongyan.android.function.voip.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The callee's refusal response of a call invitation: reason 0 is a refusal, anything else busy.
 */
public class DisconnectedBean implements IBean {
    private int reason;

    public DisconnectedBean(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
