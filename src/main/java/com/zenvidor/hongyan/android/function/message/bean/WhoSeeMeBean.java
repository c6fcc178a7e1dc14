package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * How many users have viewed the current user's profile since they last looked.
 */
public class WhoSeeMeBean implements IBean {
    private int num;

    public int getNum() {
        return num;
    }
}
