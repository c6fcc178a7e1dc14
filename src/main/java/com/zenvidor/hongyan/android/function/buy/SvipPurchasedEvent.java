package com.zenvidor.hongyan.android.function.buy;

/**
 * Posted after a VIP purchase was paid. It is the paid-purchase event that BuyActivity and
 * GirlDetailActivity receive as BuyPlaceholder (they show the success dialog on it).
 */
public class SvipPurchasedEvent extends BuyPlaceholder {
}
