package com.zenvidor.hongyan.android.function.mine.message;

/**
 * Bus event about the new-fans count. type 2 means the new-fans badge was cleared.
 */
public class FansCountEvent {
    public int type;
}
