package com.zenvidor.hongyan.android.common.bean;

/**
 * Asks the main screen to show one of its tabs (the MainActivity.tab* indexes).
 */
public class TabSwitchEvent {

    private final int tab;

    public TabSwitchEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
