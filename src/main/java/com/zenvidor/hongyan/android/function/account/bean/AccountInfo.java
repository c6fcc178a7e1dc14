/*
 * Holds account state in one mutable bean: ids, several tokens, profile strings, role and flag
 * ints, all filled and read through plain getters and setters. reset returns it to a logged-out
 * state in one call, and isVip derives a yes-or-no answer from svip.
 */
package com.zenvidor.hongyan.android.function.account.bean;

import com.zenvidor.hongyan.android.common.IBean;

public class AccountInfo implements IBean {

    /**
     * Values for role. reset puts role back to ROLE_USER, but setRole accepts any int without
     * checking it against these two.
     */
    public static final int ROLE_USER = 0;
    public static final int ROLE_BEAUTY = 1;
    /**
     * Read through isLogin and written through setIsLogin; reset sets it to false.
     */
    private boolean isLogin;

    private String uid;

    /**
     * tokens, rong_token, agora_token and rtm_token are separate strings, each with its own getter
     * and setter, and reset clears all four to null.
     */
    private String tokens;

    private String rong_token;

    private int role;

    private String header;

    private String nickname;

    private String level;

    private String wlrk;

    /**
     * A fresh instance starts biankuang and weideng at the int default 0, while reset sets them to
     * -1, so the two states differ for these fields.
     */
    private int biankuang;

    private String city;

    private String birthday;

    private int weideng;

    /**
     * is_teenager and first_login are reached through getIsTeenager and getFirstLogin, and reset
     * leaves both with their current values.
     */
    private int is_teenager;

    private int first_login;

    private String lbs_city;

    /**
     * Only the value 1 makes isVip return true; reset sets it to 0.
     */
    private int svip;

    private String agora_token;

    private String rtm_token;

    /**
     * Goes through getSvip, so svip 1 gives true while 0, 2 or -1 all give false.
     */
    public boolean isVip() {
        return getSvip() == 1;
    }

    public String getRong_token() {
        return rong_token;
    }

    public String getUid() {
        return uid;
    }

    public int getRole() {
        return role;
    }

    public String getHeader() {
        return header;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLevel() {
        return level;
    }

    public String getWlrk() {
        return wlrk;
    }

    public int getBiankuang() {
        return biankuang;
    }

    public String getCity() {
        return city;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Strings become null, isLogin false, role ROLE_USER, svip 0, and biankuang and weideng -1;
     * is_teenager and first_login are not touched. After reset, isVip returns false and isLogin
     * returns false.
     */
    public void reset() {
        uid = null;
        tokens = null;
        rong_token = null;
        header = null;
        nickname = null;
        level = null;
        wlrk = null;
        isLogin = false;
        city = null;
        birthday = null;
        biankuang = -1;
        weideng = -1;
        svip = 0;
        lbs_city = null;
        agora_token = null;
        rtm_token = null;
        role = ROLE_USER;
    }

    public String getLbs_city() {
        return lbs_city;
    }

    public void setLbs_city(String lbs_city) {
        this.lbs_city = lbs_city;
    }

    public String getAgora_token() {
        return agora_token;
    }

    public String getRtm_token() {
        return rtm_token;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBiankuang(int biankuang) {
        this.biankuang = biankuang;
    }

    public void setWeideng(int weideng) {
        this.weideng = weideng;
    }

    public void setWlrk(String wlrk) {
        this.wlrk = wlrk;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRong_token(String rongtoken) {
        this.rong_token = rongtoken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setSvip(int svip) {
        this.svip = svip;
    }

    public void setAgora_token(String agora_token) {
        this.agora_token = agora_token;
    }

    public void setRtm_token(String rtm_token) {
        this.rtm_token = rtm_token;
    }

    public int getSvip() {
        return svip;
    }

    public String getTokens() {
        return tokens;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    public int getWeideng() {
        return weideng;
    }

    public int getIsTeenager() {
        return is_teenager;
    }

    public void setIsTeenager(int is_teenager) {
        this.is_teenager = is_teenager;
    }

    public int getFirstLogin() {
        return first_login;
    }

    public void setFirstLogin(int first_login) {
        this.first_login = first_login;
    }
}
