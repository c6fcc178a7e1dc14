/*
 * Holds a voice room's online users as parsed entries. UserBean has no setters, so its fields get
 * values only through reflection-based filling such as the Gson parsing in OnlineUserLoader. It is
 * Serializable, so a single user can be placed in a Bundle or Intent.
 */
package com.zenvidor.hongyan.android.function.onlineuser;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;
import java.util.List;

/**
 * 语音房间的在线用户列表
 */
public class OnlineUserBean implements IBean {

    private List<UserBean> data;

    public List<UserBean> getData() {
        return data;
    }

    public void setData(List<UserBean> data) {
        this.data = data;
    }

    public static class UserBean implements IBean, Serializable {
        private String uid;
        private String nickname;
        private String header;
        private int role;
        // 所在麦位，0 为不在麦上
        private int microphone;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeader() {
            return header;
        }

        public int getRole() {
            return role;
        }

        public int getMicrophone() {
            return microphone;
        }
    }
}
