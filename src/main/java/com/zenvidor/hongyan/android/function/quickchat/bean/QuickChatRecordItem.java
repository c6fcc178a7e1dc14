/*
 * Holds one record entry: close time, header, nickname, uid and two int flags. The isFollow and
 * isNew getters return the raw int, not a boolean, so callers must compare the value themselves.
 */
package com.zenvidor.hongyan.android.function.quickchat.bean;

import com.zenvidor.hongyan.android.common.IBean;

public class QuickChatRecordItem implements IBean {

    private String closeTime;
    private String header;
    private int isNew;
    private int isFollow;
    private String nickname;
    private String uid;

    public String getCloseTime() {
        return closeTime;
    }

    public String getHeader() {
        return header;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the stored int unchanged; setFollow writes the same field.
     */
    public int isFollow() {
        return isFollow;
    }

    public int isNew() {
        return isNew;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public void setFollow(int follow) {
        isFollow = follow;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setNew(int aNew) {
        isNew = aNew;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
