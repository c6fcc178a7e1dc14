/*
 * Share info for adverts or web pages, holding just a title, with ShareWay nested as per-platform
 * flags. Both are IBean and Serializable; ShareWay is static, so it exists apart from any
 * ShareBean.
 */
package com.zenvidor.hongyan.android.function.share;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * 广告/网页带的分享信息
 */
public class ShareBean implements IBean, Serializable {

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * 可分享的平台：0 为不显示该平台
     */
    public static class ShareWay implements IBean, Serializable {
        private int weixin;
        private int qq;
        private int weibo;

        public int getWeixin() {
            return weixin;
        }

        public int getQq() {
            return qq;
        }

        public int getWeibo() {
            return weibo;
        }
    }
}
