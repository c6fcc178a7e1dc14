package com.zenvidor.hongyan.android.common;

/**
 * Posted when the account's VIP state changes.
 */
public class VipStateChangedEvent {
}
