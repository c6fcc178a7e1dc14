/*
 * Holds a duration and a list of AdvertItem entries, and is carried inside BegChatBean through
 * plain getters and setters.
 */
package com.zenvidor.hongyan.android.function.quickchat.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.List;

public class Advert implements IBean {

    private int duration;
    private List<AdvertItem> list;

    public int getDuration() {
        return duration;
    }

    public List<AdvertItem> getList() {
        return list;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setList(List<AdvertItem> list) {
        this.list = list;
    }

}
