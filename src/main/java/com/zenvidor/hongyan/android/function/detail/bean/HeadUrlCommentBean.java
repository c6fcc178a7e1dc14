/*
 * Adds two VIP flags to a media entry. They can only be written here (there are no getters) and
 * default to false.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

/**
 * 全屏页单条视频模式下的条目
 */
public class HeadUrlCommentBean extends HeadVideoUrlBean {

    private boolean isNeedVip;
    private boolean privateVip;

    public void setIsNeedVip(boolean isNeedVip) {
        this.isNeedVip = isNeedVip;
    }

    public void setPrivateVip(boolean privateVip) {
        this.privateVip = privateVip;
    }
}
