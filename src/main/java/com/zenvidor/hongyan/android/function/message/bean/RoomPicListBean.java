package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * Cover pictures of open voice chat rooms, rotated in the messages tab header.
 */
public class RoomPicListBean implements IBean {
    private Picture picture;

    public Picture getPicture() {
        return picture;
    }

    public static class Picture {
        private String[] list;

        public String[] getList() {
            return list;
        }
    }
}
