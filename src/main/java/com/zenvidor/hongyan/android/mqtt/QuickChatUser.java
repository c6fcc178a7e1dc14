/*
 * Bean describing a quick-chat user, with its uid, nickname, avatar, price, status and a newMask
 * flag, exposed through plain getters and setters.
 */
package com.zenvidor.hongyan.android.mqtt;

import com.zenvidor.hongyan.android.common.IBean;

public class QuickChatUser implements IBean {
    /**
     * Status values: 0 means free and 1 means busy; a new instance starts as free.
     */
    public static final int Status_Free = 0;
    public static final int Status_Busy = 1;

    private String uid;
    private String nickname;
    private String avatar;
    /**
     * Boxed and never given a default, so it stays null unless set.
     */
    private Integer price;
    private int status = Status_Free;


    public String getAvatar() {
        return avatar;
    }


    public String getNickname() {
        return nickname;
    }


    public Integer getPrice() {
        return price;
    }


    public int getStatus() {
        return status;
    }

    public boolean isNewMask() {
        return newMask;
    }

    public void setNewMask(boolean newMask) {
        this.newMask = newMask;
    }

    /**
     * Defaults to false until setNewMask is called.
     */
    private boolean newMask;


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public void setPrice(Integer price) {
        this.price = price;
    }


    public void setStatus(int status) {
        this.status = status;
    }


    public String getUid() {
        return uid;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

}
