package com.zenvidor.hongyan.android.function.common;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * A row of the fans and follow lists, a user or a beauty (role 0: user).
 */
public class UserGirlBean implements IBean, Serializable {

    private String u_id;
    private String nickname;
    private String header;
    private int role;
    private int svip;
    private ExtInfo u_ext;

    public String getU_id() {
        return u_id;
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

    public int getSvip() {
        return svip;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }
}
