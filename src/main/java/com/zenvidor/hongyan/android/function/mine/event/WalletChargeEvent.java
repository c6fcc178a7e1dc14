package com.zenvidor.hongyan.android.function.mine.event;

/**
 * Bus event about the wallet; refresh asks the recharge page to reload the balance.
 */
public class WalletChargeEvent {
    public boolean refresh;
}
