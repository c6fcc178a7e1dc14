package com.zenvidor.hongyan.android.function.message.bean;

/**
 * Posted when a gift screen closes: whether a gift went out, and the special gift type sent (0 for
 * none).
 */
public class GiftSendResult {
    public boolean hasSent;
    public int specialType;
}
