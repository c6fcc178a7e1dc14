package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * Which sign-ins are bound to the account; mobile 1 means a phone number is bound. Also posted on
 * the bus, with isSuccess telling whether the status could be loaded.
 */
public class UserAccountBindStatusBean implements IBean {
    private int mobile;
    public transient boolean isSuccess;

    public int getMobile() {
        return mobile;
    }
}
