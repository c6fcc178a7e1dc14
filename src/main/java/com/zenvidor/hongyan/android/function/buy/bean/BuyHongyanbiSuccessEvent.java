package com.zenvidor.hongyan.android.function.buy.bean;

/**
 * Posted when a coin charge ends, paid or not.
 */
public class BuyHongyanbiSuccessEvent {
    private boolean success;

    public BuyHongyanbiSuccessEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
