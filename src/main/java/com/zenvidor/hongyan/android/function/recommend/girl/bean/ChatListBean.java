/*
 * Read-only data for one chat list row; ChatListAdapter shows the header, nickname and text
 * introduction, while id and age are carried but not read there.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * 聊天列表中的一位美女
 */
public class ChatListBean implements IBean {

    private int id;
    private String nickname;
    private String header;
    private int age;
    private String text_introduction;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public int getAge() {
        return age;
    }

    public String getText_introduction() {
        return text_introduction;
    }
}
