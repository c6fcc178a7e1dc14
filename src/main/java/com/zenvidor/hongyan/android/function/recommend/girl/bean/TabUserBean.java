/*
 * Holds an optional advert and the users loaded for the recommend-user tab, with User as read-only
 * data for one row. RecommendUserAdapter reads isHasBanner to decide whether a banner row comes
 * first, and getItemCount for the number of user rows.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐用户页签的数据：可选的顶部广告和已加载的用户
 */
public class TabUserBean implements IBean {

    private AdvertBean advert;
    private List<User> list = new ArrayList<>();

    public AdvertBean getAdvert() {
        return advert;
    }

    public void setAdvert(AdvertBean advert) {
        this.advert = advert;
    }

    public List<User> getList() {
        return list;
    }

    public int getItemCount() {
        return list.size();
    }

    public boolean isHasBanner() {
        // False for a missing advert, a missing advert list or an empty one, so the adapter never
        // creates a banner row without entries.
        return advert != null && advert.getAdvert() != null && advert.getAdvert().size() > 0;
    }

    public static class User implements IBean {
        private String uid;
        private String nickname;
        private String header;
        private int age;
        private String city;

        public String getUid() {
            return uid;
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

        public String getCity() {
            return city;
        }
    }
}
