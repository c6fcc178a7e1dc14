/*
 * Pairs a profile with the list of header media; both stay null until set. GirlDetailCache creates
 * and fills one instance on demand. The setter keeps the list it is given rather than a copy, so
 * later additions through the cache change the caller's list.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;

import java.util.List;

/**
 * 详情页的数据：资料和头部的照片/视频
 */
public class GirlDetailBean implements IBean {

    private GirlBean mGirlBean;
    private List<HeadVideoUrlBean> mHeadVideoUrlBeans;

    public GirlBean getmGirlBean() {
        return mGirlBean;
    }

    public void setmGirlBean(GirlBean mGirlBean) {
        this.mGirlBean = mGirlBean;
    }

    public List<HeadVideoUrlBean> getmHeadVideoUrlBeans() {
        return mHeadVideoUrlBeans;
    }

    public void setmHeadVideoUrlBeans(List<HeadVideoUrlBean> mHeadVideoUrlBeans) {
        this.mHeadVideoUrlBeans = mHeadVideoUrlBeans;
    }
}
