/*
 * Plain mutable holder for one medal in a popup: a name, an int ownership value, two image strings
 * named dark and light, and a description. Nothing here interprets mHave; whichever code chooses
 * between mDark and mLight decides what each value means.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * 勋章（弹窗显示用，不含奖励信息）
 */
public class MedalBean implements IBean {

    private String mName;
    private int mHave;
    private String mDark;
    private String mLight;
    private String mDescription;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getmHave() {
        return mHave;
    }

    public void setmHave(int mHave) {
        this.mHave = mHave;
    }

    public String getmDark() {
        return mDark;
    }

    public void setmDark(String mDark) {
        this.mDark = mDark;
    }

    public String getmLight() {
        return mLight;
    }

    public void setmLight(String mLight) {
        this.mLight = mLight;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }
}
