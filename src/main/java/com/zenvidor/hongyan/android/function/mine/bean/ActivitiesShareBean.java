package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The invite page's share content; hd_bg is the full-screen picture shown.
 */
public class ActivitiesShareBean implements IBean {
    private String hd_bg;

    public String getHd_bg() {
        return hd_bg;
    }
}
