/*
 * Holds voice, video and message prices and statuses, VIP price texts, online and in_room values,
 * age, level and last-active time as a serializable bean with a no-argument constructor. Nothing
 * is checked or derived: each accessor just reads or writes its field. toString prints only part
 * of the state.
 */
package com.zenvidor.hongyan.android.function.plugin.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.bean.BeautyWearInfoBean;

import java.io.Serializable;

/**
 * 实体：美女语音视频数据
 */
public class BeautyVoiceOrVideoInfoBean implements IBean,Serializable {


    /**
     * Prices come in three types: msg_price is an int, voice_price and video_price are floats, and
     * the VIP prices are Strings. Comparing a price with its VIP form therefore needs parsing.
     */
    private int msg_price;
    /**
     * Statuses are plain ints whose values this class never interprets.
     */
    private int video_status;
    private int voice_status;
    private float voice_price;
    private float video_price;
    private String msg_tips;
    private String vip_msg_tips;
    private String vip_voice_price_tips;
    private String vip_video_price_tips;
    private int beauty_status;
    private int beauty_shutup;
    /**
     * A nested bean, null until set.
     */
    private BeautyWearInfoBean wear_gift_info;
    private int user_gold;
    private int online;
    private int in_room;
    private int age;
    /**
     * Kept as the raw String it was given; no date parsing happens here.
     */
    private String last_active_time;
    private String voice_price_vip;
    private String video_price_vip;
    private int level;

    /**
     * Leaves ints at 0, floats at 0.0f, and every String and the nested bean null.
     */
    public BeautyVoiceOrVideoInfoBean() {
    }


    public int getBeauty_shutup() {
        return beauty_shutup;
    }

    public void setBeauty_shutup(int beauty_shutup) {
        this.beauty_shutup = beauty_shutup;
    }

    public String getVip_voice_price_tips() {
        return vip_voice_price_tips;
    }

    public String getVip_msg_tips() {
        return vip_msg_tips;
    }

    public void setVip_msg_tips(String vip_msg_tips) {
        this.vip_msg_tips = vip_msg_tips;
    }

    public void setVip_voice_price_tips(String vip_voice_price_tips) {
        this.vip_voice_price_tips = vip_voice_price_tips;
    }

    public String getVip_video_price_tips() {
        return vip_video_price_tips;
    }

    public void setVip_video_price_tips(String vip_video_price_tips) {
        this.vip_video_price_tips = vip_video_price_tips;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getIn_room() {
        return in_room;
    }

    public void setIn_room(int in_room) {
        this.in_room = in_room;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getLast_active_time() {
        return last_active_time;
    }

    public void setLast_active_time(String last_active_time) {
        this.last_active_time = last_active_time;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getVideo_status() {
        return video_status;
    }

    public void setVideo_status(int video_status) {
        this.video_status = video_status;
    }

    public int getVoice_status() {
        return voice_status;
    }

    public void setVoice_status(int voice_status) {
        this.voice_status = voice_status;
    }

    public float getVoice_price() {
        return voice_price;
    }

    public String getMsg_tips() {
        return msg_tips;
    }

    public void setMsg_tips(String msg_tips) {
        this.msg_tips = msg_tips;
    }

    public void setVoice_price(float voice_price) {
        this.voice_price = voice_price;
    }

    public float getVideo_price() {
        return video_price;
    }

    public void setVideo_price(float video_price) {
        this.video_price = video_price;
    }

    public int getBeauty_status() {
        return beauty_status;
    }

    public void setBeauty_status(int beauty_status) {
        this.beauty_status = beauty_status;
    }

    public int getUser_gold() {
        return user_gold;
    }

    public void setUser_gold(int user_gold) {
        this.user_gold = user_gold;
    }

    public BeautyWearInfoBean getWear_gift_info() {
        return wear_gift_info;
    }

    public void setWear_gift_info(BeautyWearInfoBean wear_gift_info) {
        this.wear_gift_info = wear_gift_info;
    }

    public String getVoice_price_vip() {
        return voice_price_vip;
    }

    public void setVoice_price_vip(String voice_price_vip) {
        this.voice_price_vip = voice_price_vip;
    }

    public String getVideo_price_vip() {
        return video_price_vip;
    }

    public void setVideo_price_vip(String video_price_vip) {
        this.video_price_vip = video_price_vip;
    }

    public int getMsg_price() {
        return msg_price;
    }

    public void setMsg_price(int msg_price) {
        this.msg_price = msg_price;
    }

    /**
     * Covers nine fields. The message price and tips, the VIP strings, beauty_shutup,
     * wear_gift_info, in_room and level are left out. A freshly built bean prints
     * BeautyVoiceOrVideoInfoBean{video_status=0, voice_status=0, video_price=0.0, voice_price=0.0,
     * beauty_status=0, user_gold=0, online=0, last_active_time=null, age=0}.
     */
    @Override
    public String toString() {
        return "BeautyVoiceOrVideoInfoBean{" +
                "video_status=" + video_status +
                ", voice_status=" + voice_status +
                ", video_price=" + video_price +
                ", voice_price=" + voice_price +
                ", beauty_status=" + beauty_status +
                ", user_gold=" + user_gold +
                ", online=" + online +
                ", last_active_time=" + last_active_time +
                ", age=" + age +
                '}';
    }
}
