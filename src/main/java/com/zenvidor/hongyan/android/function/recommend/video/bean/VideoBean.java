/*
 * One video in a list: p_id, the beauty's id, nickname, cover image and play URL. videoUrl is the
 * only field with a setter, so a URL fetched later by p_id can be stored back on the same bean.
 */
package com.zenvidor.hongyan.android.function.recommend.video.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * 列表中的一段美女视频；播放地址为空时按 p_id 另行请求
 */
public class VideoBean implements IBean {

    private int p_id;
    private int beauty_id;
    private String nickname;
    private String img;
    private String videoUrl;

    public int getP_id() {
        return p_id;
    }

    public int getBeauty_id() {
        return beauty_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImg() {
        return img;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
