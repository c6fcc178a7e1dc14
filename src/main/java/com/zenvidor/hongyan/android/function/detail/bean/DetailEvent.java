package com.zenvidor.hongyan.android.function.detail.bean;

/**
 * Posted on the app bus when something shown on a detail page changed: type 8 report, 11 profile
 * info, 12 blacklist.
 */
public class DetailEvent {

    public int type;

    public boolean flag;
}
