/*
 * Holds the star beauty event data: this week's and last week's gift activity as WeekAct objects,
 * a rule page URL and adverts. Fields have getters only, so the bean is filled whole from data.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;

import java.util.List;

/**
 * 星妹妹活动信息：本周/上周的礼物活动、规则页地址、广告
 */
public class StarBeautyInfoBean implements IBean {

    private WeekAct this_week_star_gift;
    private WeekAct last_week_star_gift;
    private String h5_url;
    /**
     * A list of whole AdvertBean objects, not the AdvertBean.Advert items that CoverFlowBanner
     * takes.
     */
    private List<AdvertBean> advert;

    public WeekAct getThis_week_star_gift() {
        return this_week_star_gift;
    }

    public WeekAct getLast_week_star_gift() {
        return last_week_star_gift;
    }

    public String getH5_url() {
        return h5_url;
    }

    public List<AdvertBean> getAdvert() {
        return advert;
    }

    /**
     * 一周的礼物活动；activity_id 为 0 表示没有活动
     */
    public static class WeekAct implements IBean {
        private int activity_id;
        private int[] gift_ids;
        private int if_this_week;

        public int getActivity_id() {
            return activity_id;
        }

        /**
         * Returns the bean's own array, so a caller that changes it changes the bean.
         */
        public int[] getGift_ids() {
            return gift_ids;
        }

        public int getIf_this_week() {
            return if_this_week;
        }
    }
}
