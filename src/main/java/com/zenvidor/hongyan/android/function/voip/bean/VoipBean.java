/*
 * Gson fills the fields from the call server's answer by matching JSON keys to field names, as
 * VoipCallRequest does. After that the setters let a side rewrite its own and target data and
 * attach the beauty display beans. clone() then gives the copy that is sent to the other side. The
 * class implements Serializable, so any non-null BeautyWearInfoBean or BeautyVoiceOrVideoInfoBean
 * must itself be serializable, or Java serialization throws NotSerializableException.
 */
package com.zenvidor.hongyan.android.function.voip.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.bean.BeautyWearInfoBean;
import com.zenvidor.hongyan.android.function.plugin.bean.BeautyVoiceOrVideoInfoBean;

import java.io.Serializable;

/**
 * One 1v1 call: the call server's answer to a call request (channel, keys, price, limits) plus
 * both sides' display data. The caller sends a clone with own and target fields swapped as the
 * RTM invitation content, so on each side "target" is the other user.
 */
public class VoipBean implements IBean, Serializable, Cloneable {
    /**
     * Own uid is an int while target_uid is a String, so swapping the two sides needs a conversion
     * between them.
     */
    private int uid;
    private String nickname;
    private String header;
    private String target_uid;
    private String target_nickname;
    private String target_header;
    /**
     * Has a getter but no setter, so only Gson or clone() fills it, and a swapped copy keeps the
     * value unchanged.
     */
    private int target_device;

    /**
     * channel_id and channel_time are the values CallInfoRequest reports back as channel_id and
     * channel_time. Neither has a setter, so they stay as the server sent them.
     */
    private int channel_id;
    private int channel_time;
    private String channel_name;
    /**
     * This side's key for joining the channel. target_channel_key is the other side's key, so a
     * swap between the two sides exchanges these two fields.
     */
    private String channel_key;
    private String target_channel_key;

    /** 0 voice, 1 video (MediaType codes). */
    private int chat_type;
    /** ChatScene code the call started from. */
    private int source;
    private int price;
    /** Free seconds left for a non-VIP user; 0 means no limit. */
    private int limit_time;
    private String title;
    /**
     * VoipCallRequest sends invite_id only when it is non-null, so a null here means the call did
     * not start from an invite.
     */
    private String inviteId;
    private String force_close_reason;
    private int quick_match_remain_count;

    /**
     * Both nested beans are shared, not copied, between a bean and its clone. Changing one through
     * either object is seen by both.
     */
    private BeautyWearInfoBean beautyWearInfoBean;
    private BeautyVoiceOrVideoInfoBean beautyVoiceOrVideoInfoBean;
    private boolean needVip;
    private int buyScene;

    /** A shallow copy; the nested beans are shared. */
    @Override
    public Object clone() {
        try {
            // Object.clone copies every field as it stands. The String fields are immutable, so
            // sharing them between the copy and the source is harmless.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that do not implement Cloneable. This
            // class does, so the branch is unreachable, and wrapping the exception keeps clone()
            // free of checked exceptions for callers.
            throw new IllegalStateException(e);
        }
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTarget_uid() {
        return target_uid;
    }

    public void setTarget_uid(String target_uid) {
        this.target_uid = target_uid;
    }

    public String getTarget_nickname() {
        return target_nickname;
    }

    public void setTarget_nickname(String target_nickname) {
        this.target_nickname = target_nickname;
    }

    public String getTarget_header() {
        return target_header;
    }

    public void setTarget_header(String target_header) {
        this.target_header = target_header;
    }

    public int getTarget_device() {
        return target_device;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public int getChannel_time() {
        return channel_time;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getChannel_key() {
        return channel_key;
    }

    public void setChannel_key(String channel_key) {
        this.channel_key = channel_key;
    }

    public String getTarget_channel_key() {
        return target_channel_key;
    }

    public void setTarget_channel_key(String target_channel_key) {
        this.target_channel_key = target_channel_key;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getPrice() {
        return price;
    }

    /**
     * A value of 0 means no free-time limit, so a check on the limit must treat 0 as unlimited and
     * not as zero seconds left.
     */
    public int getLimit_time() {
        return limit_time;
    }

    public String getTitle() {
        return title;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public void setForce_close_reason(String force_close_reason) {
        this.force_close_reason = force_close_reason;
    }

    public void setQuick_match_remain_count(int quick_match_remain_count) {
        this.quick_match_remain_count = quick_match_remain_count;
    }

    public BeautyWearInfoBean getBeautyWearInfoBean() {
        return beautyWearInfoBean;
    }

    public void setBeautyWearInfoBean(BeautyWearInfoBean beautyWearInfoBean) {
        this.beautyWearInfoBean = beautyWearInfoBean;
    }

    public BeautyVoiceOrVideoInfoBean getBeautyVoiceOrVideoInfoBean() {
        return beautyVoiceOrVideoInfoBean;
    }

    public void setBeautyVoiceOrVideoInfoBean(BeautyVoiceOrVideoInfoBean beautyVoiceOrVideoInfoBean) {
        this.beautyVoiceOrVideoInfoBean = beautyVoiceOrVideoInfoBean;
    }

    public boolean isNeedVip() {
        return needVip;
    }

    public void setNeedVip(boolean needVip) {
        this.needVip = needVip;
    }

    public int getBuyScene() {
        return buyScene;
    }

    public void setBuyScene(int buyScene) {
        this.buyScene = buyScene;
    }
}
