package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.bean.BeautyWearInfoBean;

import java.io.Serializable;

/**
 * One microphone seat of a room. uid 0 means the seat is empty; status 0 is open, 1 forbidden
 * (muted by the host) and 2 blocked.
 */
public class MicroPosBean implements IBean, Serializable {
    private int num;
    private int uid;
    private int status;
    private String avatar;
    private String nickname;
    private int role;
    private BeautyWearInfoBean wear_gift_info;
    /**
     * Set when the seat's user was heard; the adapter plays the voice animation once and clears it.
     */
    private transient boolean doShowVoiceAnim;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public BeautyWearInfoBean getWear_gift_info() {
        return wear_gift_info;
    }

    public void setWear_gift_info(BeautyWearInfoBean wear_gift_info) {
        this.wear_gift_info = wear_gift_info;
    }

    public boolean isDoShowVoiceAnim() {
        return doShowVoiceAnim;
    }

    public void setDoShowVoiceAnim(boolean doShowVoiceAnim) {
        this.doShowVoiceAnim = doShowVoiceAnim;
    }
}
