package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * Answer to an exchange-count (huihe) upload: the intimacy level it leads to.
 */
public class UpdateHuiheNumBean implements IBean {
    private CommonQinmiLevelBean.Qinmi qinmi;

    public CommonQinmiLevelBean.Qinmi getQinmi() {
        return qinmi;
    }
}
