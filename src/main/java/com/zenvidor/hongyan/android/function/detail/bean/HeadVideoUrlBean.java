/*
 * Mutable media entry holding the cover, video url, owning beauty id and playback state. The
 * no-arg constructor leaves mType at 0, which the detail page treats as a video, so photos and
 * placeholders must pass their type or call setmType.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * 详情页头部的一张照片或一段视频。mType：详情页中 0 为视频、其他为照片；全屏页中 1 为视频；-1 为占位
 */
public class HeadVideoUrlBean implements IBean {

    private int mType;
    private int mId;
    // 封面图
    private String mUrl;
    private String mList;
    private String videoUrl;
    /**
     * No setter exists for girlName, and this class never assigns it.
     */
    private String girlName;
    private String girlId;
    /**
     * The playback position is kept on the entry itself, so every holder of the same bean object
     * sees the last stored value. It starts at 0, and videoPlay starts false.
     */
    private int videoCurrentPosition;
    private boolean videoPlay;

    public HeadVideoUrlBean() {
    }

    public HeadVideoUrlBean(int type) {
        this.mType = type;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmList() {
        return mList;
    }

    public void setmList(String mList) {
        this.mList = mList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getGirlName() {
        return girlName;
    }

    public String getGirlId() {
        return girlId;
    }

    public void setGirlId(String girlId) {
        this.girlId = girlId;
    }

    public int getVideoCurrentPosition() {
        return videoCurrentPosition;
    }

    public void setVideoCurrentPosition(int videoCurrentPosition) {
        this.videoCurrentPosition = videoCurrentPosition;
    }

    public void setVideoPlay(boolean videoPlay) {
        this.videoPlay = videoPlay;
    }
}
