/*
 * Share-page content kept in a Serializable object: title, text, image URL, link, a nickname and
 * shareFrom. Only title and text have setters; no constructor sets the other fields, so they keep
 * null or 0 unless filled by reflection or deserialization.
 */
package com.zenvidor.hongyan.android.function.share;

import java.io.Serializable;

/**
 * 分享页的内容；shareFrom 为 0 时分享成功会发出 ShareCompleteEvent
 */
public class CommonShareData implements Serializable {

    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String hongyanNickName;
    private int shareFrom;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getHongyanNickName() {
        return hongyanNickName;
    }

    public int getShareFrom() {
        return shareFrom;
    }
}
