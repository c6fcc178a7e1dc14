package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A PK MVP as carried in the PK end message.
 */
public class PKUserBean implements IBean {
    private String nickName;
    private String portrait;

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }
}
