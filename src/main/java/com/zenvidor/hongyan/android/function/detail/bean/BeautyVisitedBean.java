/*
 * One visitor row for VisitedAdapter: id, nickname, an avatar url loaded into the row, and a time
 * shown as given. Only getters exist, and nothing in this class assigns the fields.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * 看过我的一位美女
 */
public class BeautyVisitedBean implements IBean {

    private String beauty_uid;
    private String nickname;
    private String header;
    // 来访时间（服务器给出的显示文字）
    private String time;

    public String getBeauty_uid() {
        return beauty_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public String getTime() {
        return time;
    }
}
