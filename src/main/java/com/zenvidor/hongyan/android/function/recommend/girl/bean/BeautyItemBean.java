/*
 * Holds one list item's display values as plain fields, plus an optional GirlBean reference and a
 * shine flag, each reached only through its own getter and setter. None of the getters substitute
 * defaults or derive values, so unset strings read back as null, ints as 0 and shine as false.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.renrerel.devkit.recyclerview.DevkitItem;

/**
 * 推荐列表信息（美女主播）-item
 */
public class BeautyItemBean implements IBean, DevkitItem {

    private String header_url;
    private int busy_status;
    private String nickname;
    private String text_introduction;
    private String signature;
    /**
     * is_free, is_auth_video, can_talk and online are plain ints; this class neither limits them
     * to 0 and 1 nor interprets them.
     */
    private int is_free;
    private int id;
    private int is_auth_video;
    private int can_talk;
    private int online;
    private int height;
    /**
     * Returned raw by getAge, so 0 or a negative value reaches the caller; GirlBean.getAge, by
     * contrast, replaces such values with 22.
     */
    private int age;
    /**
     * Kept as a string, so any formatting comes from whoever sets it.
     */
    private String distance;
    private int beautylevel;

    /**
     * Independent of this item's own fields: no getter here falls back to it, and setting it
     * copies nothing into nickname, age or the rest.
     */
    private GirlBean girlBean;

    private boolean shine;//在列表中是否闪耀

    public int getAge() {
        return age;
    }

    public int getBeautylevel() {
        return beautylevel;
    }

    public int getBusy_status() {
        return busy_status;
    }

    public int getCan_talk() {
        return can_talk;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Returns null until setGirlBean is called.
     */
    public GirlBean getGirlBean() {
        return girlBean;
    }

    public String getHeader_url() {
        return header_url;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public int getIs_auth_video() {
        return is_auth_video;
    }

    public int getIs_free() {
        return is_free;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOnline() {
        return online;
    }

    public String getSignature() {
        return signature;
    }

    public String getText_introduction() {
        return text_introduction;
    }

    public boolean isShine() {
        return shine;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBeautylevel(int beautylevel) {
        this.beautylevel = beautylevel;
    }

    public void setBusy_status(int busy_status) {
        this.busy_status = busy_status;
    }

    public void setCan_talk(int can_talk) {
        this.can_talk = can_talk;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGirlBean(GirlBean girlBean) {
        this.girlBean = girlBean;
    }

    public void setHeader_url(String header_url) {
        this.header_url = header_url;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_auth_video(int is_auth_video) {
        this.is_auth_video = is_auth_video;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * Only way shine changes; its getter is named isShine.
     */
    public void setShine(boolean shine) {
        this.shine = shine;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setText_introduction(String text_introduction) {
        this.text_introduction = text_introduction;
    }
}
