package com.zenvidor.hongyan.android.function.live.bean;

/**
 * Posted on the event bus when the user's balance or free calls changed, so balance views reload.
 */
public class BalanceChangedEvent {
}
