package com.zenvidor.hongyan.android.common.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The user's basic settings; hide_give 1: gifts are sent without showing the sender.
 */
public class UserBasicBean implements IBean {
    private int hide_give;

    public int getHide_give() {
        return hide_give;
    }

    public void setHide_give(int hide_give) {
        this.hide_give = hide_give;
    }

    @Override
    public String toString() {
        return "UserBasicBean{hide_give=" + hide_give + "}";
    }
}
