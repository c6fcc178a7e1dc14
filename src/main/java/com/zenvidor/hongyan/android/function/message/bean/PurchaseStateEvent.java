package com.zenvidor.hongyan.android.function.message.bean;

/**
 * Posted after a ticket (youpiao) purchase.
 */
public class PurchaseStateEvent {
    public boolean purchased;
}
