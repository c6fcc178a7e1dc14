package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The winners of a PK: the anchor MVP and the user MVP; either may be missing.
 */
public class PKActivityWinnerBean implements IBean {
    private PKUserBean anchor;
    private PKUserBean user;

    public PKUserBean getAnchor() {
        return anchor;
    }

    public PKUserBean getUser() {
        return user;
    }
}
