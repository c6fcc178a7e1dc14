/*
 * Holds a red envelope's giver, by avatar and nickname, together with the list of shares it was
 * split into, each naming its receiver by uid, nickname and avatar and giving the amount.
 */
package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A red envelope's giver and everyone who got a share of it.
 */
public class GetRedEnvelopeDetailBean implements IBean {
    private String avatar;
    private String nickname;
    /**
     * Starts as an empty list, so a bean whose detail was never filled still returns a list that
     * can be iterated or passed straight to RedEnvelopeAdapter.setData.
     */
    private List<RedEnvelope> detail = new ArrayList<>();

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public List<RedEnvelope> getDetail() {
        return detail;
    }

    /**
     * One share: who got it and how much.
     */
    public static class RedEnvelope implements IBean {
        private int uid;
        private String nickname;
        private String avatar;
        private int money;

        public int getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getMoney() {
            return money;
        }
    }
}
