package com.zenvidor.hongyan.android.function.message.bean;

/**
 * The user's coin balance changed; refresh false means the sender already shows the new balance
 * and it need not be fetched again.
 */
public class BalanceChangeEvent {
    private boolean refresh = true;

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
