package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * One room permission the user holds, by id.
 */
public class AuthBean implements IBean {
    private int id;

    public int getId() {
        return id;
    }
}
