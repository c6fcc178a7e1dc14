/*
 * Holds the hosts from a call-friends response; each BeautiesBean gives a numeric uid, a nickname
 * and an avatar (header) for CallFriendAdapter's rows. beauties is null until filled, and setData
 * treats null as an empty list.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.List;

/**
 * The hosts the user has had calls with.
 */
public class CallFriendBean implements IBean {
    private List<BeautiesBean> beauties;

    public List<BeautiesBean> getBeauties() {
        return beauties;
    }

    public static class BeautiesBean {
        private int beauty_uid;
        private String nickname;
        private String header;

        public int getBeauty_uid() {
            return beauty_uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeader() {
            return header;
        }
    }
}
