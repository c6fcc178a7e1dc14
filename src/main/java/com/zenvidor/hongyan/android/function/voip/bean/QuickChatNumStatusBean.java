package com.zenvidor.hongyan.android.function.voip.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * How many users and beauties are waiting for, or already in, quick chats.
 */
public class QuickChatNumStatusBean implements IBean {
    private int waitChatUserNum;
    private int waitChatBeautyNum;
    private int fightChatUserNum;
    private int fightChatBeautyNum;

    public int getWaitChatUserNum() {
        return waitChatUserNum;
    }

    public int getWaitChatBeautyNum() {
        return waitChatBeautyNum;
    }

    public int getFightChatUserNum() {
        return fightChatUserNum;
    }

    public int getFightChatBeautyNum() {
        return fightChatBeautyNum;
    }
}
