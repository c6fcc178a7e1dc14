/*
 * Holds a single int count, set once in the constructor and read through its getter.
 */
package com.zenvidor.hongyan.android.function.quickchat.model;

public class QuickChatCount {

    private int count;

    public QuickChatCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
