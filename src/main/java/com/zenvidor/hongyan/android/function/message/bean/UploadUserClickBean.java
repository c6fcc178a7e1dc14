/*
 * Builds the body of a click-statistics upload: one timestamp, the ids of the hosts entered, and
 * one UserClick per host. The outer class has setters only, so it is filled once and then
 * serialized. UserClick has a getter and a setter for every field, so its rows can be read back
 * and changed before they are sent, with id naming the local row.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Upload body of the click statistics: the hosts entered and the clicks counted per host, under one
 * timestamp (seconds). Sent as Gson JSON.
 */
public class UploadUserClickBean {
    /**
     * Kept as text, so the seconds count must be turned into a String before it is set.
     */
    private String timestamp;
    private ArrayList<String> entered;
    private List<UserClick> click;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setEntered(ArrayList<String> entered) {
        this.entered = entered;
    }

    public void setClick(List<UserClick> click) {
        this.click = click;
    }

    /**
     * Click counts for one host; timestamp "0" until the counts are uploaded. id is the local row.
     */
    public static class UserClick {
        private int id;
        private String uid;
        private String beauty_uid;
        /**
         * The counters are plain ints starting at 0, so a new UserClick counts nothing until a
         * setter runs, and any counter left unset is sent as 0.
         */
        private int click1;
        private int click2;
        private int click3;
        private int buyVip;
        private int buyYoupiao;
        /**
         * A new UserClick has null here, not "0"; the "0" state only exists once it has been set
         * explicitly.
         */
        private String timestamp;
        /**
         * These two counts are separate from click1 to click3 and are set on their own.
         */
        private int click_novip;
        private int click_noyoupiao;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getBeauty_uid() {
            return beauty_uid;
        }

        public void setBeauty_uid(String beauty_uid) {
            this.beauty_uid = beauty_uid;
        }

        public int getClick1() {
            return click1;
        }

        public void setClick1(int click1) {
            this.click1 = click1;
        }

        public int getClick2() {
            return click2;
        }

        public void setClick2(int click2) {
            this.click2 = click2;
        }

        public int getClick3() {
            return click3;
        }

        public void setClick3(int click3) {
            this.click3 = click3;
        }

        public int getBuyVip() {
            return buyVip;
        }

        public void setBuyVip(int buyVip) {
            this.buyVip = buyVip;
        }

        public int getBuyYoupiao() {
            return buyYoupiao;
        }

        public void setBuyYoupiao(int buyYoupiao) {
            this.buyYoupiao = buyYoupiao;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public int getClick_novip() {
            return click_novip;
        }

        public void setClick_novip(int click_novip) {
            this.click_novip = click_novip;
        }

        public int getClick_noyoupiao() {
            return click_noyoupiao;
        }

        public void setClick_noyoupiao(int click_noyoupiao) {
            this.click_noyoupiao = click_noyoupiao;
        }
    }
}
