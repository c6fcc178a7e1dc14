package com.zenvidor.hongyan.android.common.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.List;

/**
 * A page of the users who gave a beauty wearable gifts ("list"), each with the gift they wear
 * for her.
 */
public class WearGiftUserBean implements IBean {
    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item implements IBean {
        private String uid;
        private String nickname;
        private String header;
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

        public BeautyWearInfoBean getWear_gift_info() {
            return wear_gift_info;
        }
    }
}
