/*
 * Read-only holder for one beauty's verification video: who she is (id, nickname, age, distance,
 * avatar), the video and its cover url, and the answered question. The fields only have getters.
 * VideoDetailLoader fills them through Gson, which matches JSON keys to these field names.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * 美女认证视频详情
 */
public class BeautyAuthVideoDetailBean implements IBean {

    private int beauty_uid;
    private String nickname;
    private int age;
    private String distance;
    private String header_url;
    private String video_url;
    private String video_cover_url;
    // 认证视频回答的问题
    private String content;

    public int getBeauty_uid() {
        return beauty_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getAge() {
        return age;
    }

    public String getDistance() {
        return distance;
    }

    public String getHeader_url() {
        return header_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getVideo_cover_url() {
        return video_cover_url;
    }

    public String getContent() {
        return content;
    }
}
