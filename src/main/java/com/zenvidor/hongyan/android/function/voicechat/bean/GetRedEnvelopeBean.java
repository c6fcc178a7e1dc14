package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The result of grabbing a red envelope: the money got and, when show_cheer is 1, a cheer text to
 * post in the room.
 */
public class GetRedEnvelopeBean implements IBean {
    private int money;
    private String cheer;
    private int show_cheer;

    public int getMoney() {
        return money;
    }

    public String getCheer() {
        return cheer;
    }

    public int getShow_cheer() {
        return show_cheer;
    }
}
