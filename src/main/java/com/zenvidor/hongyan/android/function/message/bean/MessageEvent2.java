package com.zenvidor.hongyan.android.function.message.bean;

/**
 * Asks the main screen to open quick chat at the given tab; tab 0 is the only one posted.
 */
public class MessageEvent2 {
    private final int tab;

    public MessageEvent2(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
