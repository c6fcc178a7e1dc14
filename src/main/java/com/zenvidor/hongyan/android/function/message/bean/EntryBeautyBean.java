/*
 * Local record of one host page visit: row id, user, host id, upload flag and time. Only beauty_id
 * and timestamp can be read back; the other fields are set only.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import java.util.Date;

/**
 * A host whose page the user entered, kept locally until it is uploaded (isUpload 1).
 */
public class EntryBeautyBean {
    private int id;
    private String uid;
    private String beauty_id;
    /**
     * An int flag that starts at 0, so a new record counts as not uploaded until it is set to 1.
     */
    private int isUpload;
    private Date timestamp;

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBeauty_id() {
        return beauty_id;
    }

    public void setBeauty_id(String beauty_id) {
        this.beauty_id = beauty_id;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
