package com.zenvidor.hongyan.android.function.family.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The family just joined, with the greeting it shows to new members.
 */
public class FamilyJoin implements IBean {
    private int family_id;
    private String family_name;
    private String family_avatar;
    private String greet_msg;

    public int getFamily_id() {
        return family_id;
    }

    public String getFamily_name() {
        return family_name;
    }

    public String getFamily_avatar() {
        return family_avatar;
    }

    public String getGreet_msg() {
        return greet_msg;
    }
}
