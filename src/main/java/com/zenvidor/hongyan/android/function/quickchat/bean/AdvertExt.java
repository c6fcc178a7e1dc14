package com.zenvidor.hongyan.android.function.quickchat.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * Extra data of an advert; an H5 advert opens url.
 */
public class AdvertExt implements IBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
