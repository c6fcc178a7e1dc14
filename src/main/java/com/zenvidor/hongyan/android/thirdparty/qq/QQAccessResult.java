/*
 * A plain holder with one getter and one setter per field. The snake_case field names are kept as
 * they stand. Every field, including the lifetime, is a String, and each field stays null until it
 * is set.
 */
package com.zenvidor.hongyan.android.thirdparty.qq;

/**
 * What a QQ sign-in yields: the access token with its lifetime, the openid, and the QQ nickname
 * and avatar url.
 */
public class QQAccessResult {
    private String access_token;
    /**
     * The lifetime is kept as text, so parse it before doing arithmetic with it.
     */
    private String expires_in;
    private String openid;
    private String nickname;
    private String figureurl_qq_1;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFigureurl_qq_1() {
        return figureurl_qq_1;
    }

    public void setFigureurl_qq_1(String figureurl_qq_1) {
        this.figureurl_qq_1 = figureurl_qq_1;
    }
}
