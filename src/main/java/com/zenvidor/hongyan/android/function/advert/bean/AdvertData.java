/*
 * Holds one ad position's adverts in a single list field named data. The list stays null until it
 * is set.
 */
package com.zenvidor.hongyan.android.function.advert.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;

import java.util.List;

/**
 * 某一广告位的广告列表
 */
public class AdvertData implements IBean {

    private List<AdvertBean> data;

    public List<AdvertBean> getData() {
        return data;
    }

    public void setData(List<AdvertBean> data) {
        this.data = data;
    }
}
