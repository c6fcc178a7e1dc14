/*
 * Carries a single int level with a getter and setter, and implements Serializable as well as
 * IBean.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * 亲密度信息
 */
public class QinmiData implements IBean, Serializable {

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
