/*
 * Process-wide holder of the open beauty's detail, so a later page can read what an earlier one
 * loaded. setGirlBean and addHeadVideo create the detail on demand, setGirlDetail replaces it
 * whole, and clear drops it. After clear, getGirlDetail returns null until one of the other three
 * methods runs.
 */
package com.zenvidor.hongyan.android.function.detail.data;

import com.zenvidor.hongyan.android.function.detail.bean.GirlDetailBean;
import com.zenvidor.hongyan.android.function.detail.bean.HeadVideoUrlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;

import java.util.ArrayList;

/**
 * 当前打开的美女详情，详情页与全屏页共用
 */
public class GirlDetailCache {

    private static GirlDetailCache instance;

    private GirlDetailBean girlDetail;

    /**
     * Creation is lazy and happens under the class lock, so concurrent first calls still share one
     * instance.
     */
    public static synchronized GirlDetailCache getInstance() {
        if (instance == null) {
            instance = new GirlDetailCache();
        }
        return instance;
    }

    public GirlDetailBean getGirlDetail() {
        return girlDetail;
    }

    public void setGirlDetail(GirlDetailBean girlDetail) {
        this.girlDetail = girlDetail;
    }

    public void setGirlBean(GirlBean girlBean) {
        ensureDetail().setmGirlBean(girlBean);
    }

    public void addHeadVideo(HeadVideoUrlBean bean) {
        GirlDetailBean detail = ensureDetail();
        if (detail.getmHeadVideoUrlBeans() == null) {
            // The media list is also created on demand. Entries are appended in call order, with
            // no duplicate check.
            detail.setmHeadVideoUrlBeans(new ArrayList<HeadVideoUrlBean>());
        }
        detail.getmHeadVideoUrlBeans().add(bean);
    }

    public void clear() {
        girlDetail = null;
    }

    private GirlDetailBean ensureDetail() {
        if (girlDetail == null) {
            girlDetail = new GirlDetailBean();
        }
        return girlDetail;
    }
}
