package com.zenvidor.hongyan.android.function.buy;

/**
 * Tells listeners that something was bought, so they reload what depends on it.
 */
public class BuyEvent {
}
