/*
 * Accumulates an optional advert and the girls loaded so far for one tab, and GirlListLoader
 * appends each page to list. isHasBanner is true only when the advert has a non-empty advert list,
 * and getItemCount counts girls only.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个美女列表页签的数据：可选的顶部广告和已加载的美女
 */
public class TabGirlBean implements IBean {

    private AdvertBean advert;
    private List<GirlBean> list = new ArrayList<>();

    public AdvertBean getAdvert() {
        return advert;
    }

    public void setAdvert(AdvertBean advert) {
        this.advert = advert;
    }

    public List<GirlBean> getList() {
        return list;
    }

    public int getItemCount() {
        return list.size();
    }

    public boolean isHasBanner() {
        return advert != null && advert.getAdvert() != null && advert.getAdvert().size() > 0;
    }
}
