/*
 * Holds a list of QuickChatRecordItem entries together with a tips string. Both stay null until
 * they are set.
 */
package com.zenvidor.hongyan.android.function.quickchat.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.List;

public class QuickChatRecordBean implements IBean {

    private List<QuickChatRecordItem> list;
    private String tipsText;

    public List<QuickChatRecordItem> getList() {
        return list;
    }

    public String getTipsText() {
        return tipsText;
    }

    public void setList(List<QuickChatRecordItem> list) {
        this.list = list;
    }

    public void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }
}
