package com.zenvidor.hongyan.android.function.quickchat.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.List;

/**
 * Lines for the match page marquee, in HTML.
 */
public class ChatDynamic implements IBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
