package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A room category tag. Id -1 stands for a local entry (the "follow" tab or the "more" entry).
 */
public class VoiceChatTagBean implements IBean {
    private int id;
    private String name;

    public VoiceChatTagBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
