package com.zenvidor.hongyan.android.function.account.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.List;

/**
 * Suggestions for a new account: candidate nicknames, and a default avatar as its upload key
 * (header) and its display url (header_url).
 */
public class RandNickNameBean implements IBean {
    private List<String> nickname;
    private String header;
    private String header_url;

    public List<String> getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public String getHeader_url() {
        return header_url;
    }
}
