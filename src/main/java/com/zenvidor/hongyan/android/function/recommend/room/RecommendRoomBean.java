/*
 * Read-only holder for one recommended voice room: id, name, subtitle, picture, tag and online
 * user count. It has no setters and no constructor with arguments, so its fields keep 0 or null
 * unless filled by reflection, as Gson fills the beans in this code.
 */
package com.zenvidor.hongyan.android.function.recommend.room;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * 首页推荐的语音房间
 */
public class RecommendRoomBean implements IBean {

    private int id;
    private String name;
    private String subtitle;
    private String picture;
    private String tag;
    private int online_users;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPicture() {
        return picture;
    }

    public String getTag() {
        return tag;
    }

    public int getOnline_users() {
        return online_users;
    }
}
