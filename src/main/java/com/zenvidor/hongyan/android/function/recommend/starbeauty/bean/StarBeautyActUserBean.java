/*
 * Read-only entry in a gift ranking: uid as a string, nickname, header image, the svip, role and
 * level values, the gift total and the worn gift info. Only getters are given, so the values come
 * from filling the bean, not from code that builds it.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.bean.BeautyWearInfoBean;

/**
 * 星妹妹礼物榜单中的一个人（美女或送礼用户）
 */
public class StarBeautyActUserBean implements IBean {

    private String uid;
    private String nickname;
    private String header;
    private int svip;
    private int role;
    private int level;
    private int gift_sum;
    /**
     * Null unless the data sets it; nothing here supplies a default.
     */
    private BeautyWearInfoBean wear_gift_info;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public int getSvip() {
        return svip;
    }

    public int getRole() {
        return role;
    }

    public int getLevel() {
        return level;
    }

    public int getGift_sum() {
        return gift_sum;
    }

    public BeautyWearInfoBean getWear_gift_info() {
        return wear_gift_info;
    }
}
