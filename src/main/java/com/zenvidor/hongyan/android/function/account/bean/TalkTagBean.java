package com.zenvidor.hongyan.android.function.account.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * One chat tag: its id, sent when tags are saved, and its text.
 */
public class TalkTagBean implements IBean {
    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
