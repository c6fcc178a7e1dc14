/*
 * Holds one broadcast message as HTML content plus an Ext of extra fields: a style code and two
 * user ids, one a string and one an int. Both classes only carry data, and Ext has getters only.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * 广播（头条）消息；content 为 html 文本
 */
public class BroadcastMsg implements IBean {

    private String content;
    private Ext ext;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public static class Ext implements IBean {
        // 1: 重复背景样式
        private int style;
        private String beauty_uid;
        private int uid;

        public int getStyle() {
            return style;
        }

        public String getBeauty_uid() {
            return beauty_uid;
        }

        public int getUid() {
            return uid;
        }
    }
}
