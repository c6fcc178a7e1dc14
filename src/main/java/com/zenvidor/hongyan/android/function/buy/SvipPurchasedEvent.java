package com.zenvidor.hongyan.android.function.buy;

/**
 * Posted after a VIP purchase was paid.
 */
public class SvipPurchasedEvent {
}
