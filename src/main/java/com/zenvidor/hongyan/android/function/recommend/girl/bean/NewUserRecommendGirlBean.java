/*
 * Read-only data for one recommended girl; RecommendGirlAdapter shows header, nickname and age,
 * and beauty_uid is carried alongside.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * 给新用户推荐的小姐姐
 */
public class NewUserRecommendGirlBean implements IBean {

    private String beauty_uid;
    private String nickname;
    private String header;
    private int age;

    public String getBeauty_uid() {
        return beauty_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public int getAge() {
        return age;
    }
}
