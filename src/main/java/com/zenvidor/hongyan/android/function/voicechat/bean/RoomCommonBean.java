/*
 * Represents one entry in a room's message stream, tagged with a type constant and carrying
 * whichever text, sender, gift and target values that type uses. Two constructors cover the common
 * shapes: text plus type, or a gift-style entry with sender nickname, level, target nickname, gift
 * count and gift name. Every other value is filled in through setters. setWearingBadge builds a
 * FamilyMineInfo.WearingBadge from three plain values instead of taking a ready-made badge.
 */
package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;

public class RoomCommonBean implements IBean{

    /**
     * These are the values for type, but the constructors and setType accept any int, so nothing
     * limits type to this set.
     */
    public final static int TYPE_SYSMSG=0;
    public final static int TYPE_COMMENT=1;
    public final static int TYPE_ENTRY=2;
    public final static int TYPE_GIFT =3;
    public final static int TYPE_TICKET = 4 ;//抽奖
    public final static int TYPE_ANNOUNCEMENT = 5;//系统公告
    public final static int TYPE_PUBLIC_MESSAGE = 6;//公屏发言
	
	/**
	 * role starts at 0, which equals ROLE_UER, so an entry counts as that role until setRole is
	 * called with another value.
	 */
	public static final int ROLE_BEAUTY     = 1;
	public static final int ROLE_UER        = 0;

    private int type;
    /**
     * Declared as CharSequence rather than String, so it can hold any CharSequence the caller
     * builds.
     */
    private CharSequence txt;
    private String nickname;
    private String uid;
    private int level;
    private String avatar;
    private int MVP;
    private int topboard;
    private int giftNum;
    private String giftName;
    private String targetNickName;
    private String targetAvatar;
    private int role;
    private int giftGold;
    private FamilyMineInfo.WearingBadge mWearingBadge;

    /**
     * Every field except txt and type keeps its default (null or 0), including the badge, which
     * stays null.
     */
    public RoomCommonBean(CharSequence txt, int type) {
        this.txt = txt;
        this.type = type;
    }

    /**
     * uid, avatar, targetAvatar, txt, MVP, topboard, giftGold and role are left at their defaults;
     * for example, role stays 0, which is ROLE_UER.
     */
    public RoomCommonBean(int type, String nickname, int level, String targetNickName, int giftNum, String giftName) {
        this.type = type;
        this.nickname = nickname;
        this.level = level;
        this.targetNickName = targetNickName;
        this.giftNum = giftNum;
        this.giftName = giftName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGiftGold() {
        return giftGold;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public int getLevel() {
        return level;
    }

    public int getMVP() {
        return MVP;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRole() {
        return role;
    }

    public String getTargetAvatar() {
        return targetAvatar;
    }

    public String getTargetNickName() {
        return targetNickName;
    }

    public int getTopboard() {
        return topboard;
    }

    public CharSequence getTxt() {
        return txt;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public FamilyMineInfo.WearingBadge getWearingBadge() {
        return mWearingBadge;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGiftGold(int giftGold) {
        this.giftGold = giftGold;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMVP(int MVP) {
        this.MVP = MVP;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setTargetAvatar(String targetAvatar) {
        this.targetAvatar = targetAvatar;
    }

    public void setTargetNickName(String targetNickName) {
        this.targetNickName = targetNickName;
    }

    public void setTopboard(int topboard) {
        this.topboard = topboard;
    }

    public void setTxt(CharSequence txt) {
        this.txt = txt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Each call creates a new badge and replaces any earlier one, and getWearingBadge returns null
     * until this method has been called once.
     */
    public void setWearingBadge(int familyId, String familyName, int wearingBadgeLevel) {
        mWearingBadge = new FamilyMineInfo.WearingBadge();
        mWearingBadge.setFamily_id(familyId);
        mWearingBadge.setFamily_name(familyName);
        mWearingBadge.setLevel(wearingBadgeLevel);
    }
}
