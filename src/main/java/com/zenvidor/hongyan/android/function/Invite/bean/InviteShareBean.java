/*
 * Holds the invite page reply as plain fields spelled like the reply keys: two money totals, share
 * text and picture, two QR codes, and three lists. The setters let each part be replaced. The
 * nested record type has only getters.
 */
package com.zenvidor.hongyan.android.function.Invite.bean;

import java.util.List;

/**
 * The invite page from "mini/sharerecords": reward totals, share text and picture, QR codes, the
 * reward records, marquee lines and reward rules.
 */
public class InviteShareBean {
    /**
     * Both totals are floats, so an amount such as 12.5 keeps its fraction. Either total is 0
     * until it is set.
     */
    private float all_reward;
    private float available_money;
    private String share_title;
    private String share_img_src;
    private String qq_qr_code;
    private String wx_qr_code;
    /**
     * The three lists are null until set, so readers must handle a null list as well as an empty
     * one.
     */
    private List<DetailBean> detail;
    private List<String> marquee;
    private List<String> reward_rules;

    public float getAll_reward() {
        return all_reward;
    }

    public void setAll_reward(float all_reward) {
        this.all_reward = all_reward;
    }

    public float getAvailable_money() {
        return available_money;
    }

    public void setAvailable_money(float available_money) {
        this.available_money = available_money;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_img_src() {
        return share_img_src;
    }

    public void setShare_img_src(String share_img_src) {
        this.share_img_src = share_img_src;
    }

    public String getQq_qr_code() {
        return qq_qr_code;
    }

    public void setQq_qr_code(String qq_qr_code) {
        this.qq_qr_code = qq_qr_code;
    }

    public String getWx_qr_code() {
        return wx_qr_code;
    }

    public void setWx_qr_code(String wx_qr_code) {
        this.wx_qr_code = wx_qr_code;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    public List<String> getMarquee() {
        return marquee;
    }

    public void setMarquee(List<String> marquee) {
        this.marquee = marquee;
    }

    public List<String> getReward_rules() {
        return reward_rules;
    }

    public void setReward_rules(List<String> reward_rules) {
        this.reward_rules = reward_rules;
    }

    /**
     * One reward record: the invited user's nickname, the share time and the reward.
     */
    public static class DetailBean {
        private String nickname;
        private String share_time;
        /**
         * Unlike the float totals above, a record's reward is an int, so it holds whole amounts
         * only.
         */
        private int reward;

        public String getNickname() {
            return nickname;
        }

        public String getShare_time() {
            return share_time;
        }

        public int getReward() {
            return reward;
        }
    }
}
