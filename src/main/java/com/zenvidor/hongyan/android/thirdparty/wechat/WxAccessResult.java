/*
 * Builds a WeChat sign-in result in two steps. obtain() fills the token and id fields, and the
 * profile fields are filled afterwards through their setters. The token and id fields have getters
 * only, so they can't change after obtain. The profile fields stay null until set, and sex stays
 * 0.
 */
package com.zenvidor.hongyan.android.thirdparty.wechat;

import java.util.List;

/**
 * What a WeChat sign-in yields: the tokens and ids, then the WeChat profile.
 */
public class WxAccessResult {
    private String access_token;
    private String expires_in;
    private String refresh_token;
    private String openid;
    private String unionid;
    private String nickname;
    /**
     * A primitive int, so it reads 0 until setSex runs.
     */
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    /**
     * Null until setPrivilege runs. The list reference is stored as passed, not copied.
     */
    private List<String> privilege;

    /**
     * Copies the five arguments unchecked; a null argument stays null. Note that the id arguments
     * come after refreshToken, so the argument order differs from the getter order.
     */
    public static WxAccessResult obtain(String accessToken, String expiresIn, String refreshToken, String openId, String unionId) {
        WxAccessResult result = new WxAccessResult();
        result.access_token = accessToken;
        result.expires_in = expiresIn;
        result.refresh_token = refreshToken;
        result.openid = openId;
        result.unionid = unionId;
        return result;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public List<String> getPrivilege() {
        return privilege;
    }

    public void setPrivilege(List<String> privilege) {
        this.privilege = privilege;
    }
}
