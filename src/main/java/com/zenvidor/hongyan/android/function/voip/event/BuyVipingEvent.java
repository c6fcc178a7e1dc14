package com.zenvidor.hongyan.android.function.voip.event;

/**
 * Posted when the purchase screen opens on its VIP tab.
 */
public class BuyVipingEvent {
}
