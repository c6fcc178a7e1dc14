/*
 * Holds a duration and a list of text strings. It is nested in BegChatBean as its tips.
 */
package com.zenvidor.hongyan.android.function.quickchat.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.List;

public class BegChatTips implements IBean {

    private int duration;
    private List<String> text;

    public int getDuration() {
        return duration;
    }

    public List<String> getText() {
        return text;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setText(List<String> text) {
        this.text = text;
    }
}
