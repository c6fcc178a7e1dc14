package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A chat partner's name and avatar as the app's server gives them (UserInfoRequest), used where the
 * IM user cache has no entry.
 */
public class HongyanImUserInfo implements IBean {
    private String uid;
    private String nickname;
    private String header;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }
}
