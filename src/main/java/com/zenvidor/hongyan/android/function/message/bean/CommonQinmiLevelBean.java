package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * Intimacy with one user: the points (qinmi_num) and the level they give.
 */
public class CommonQinmiLevelBean implements IBean {
    private int qinmi_num;
    private Qinmi qinmi;

    public int getQinmi_num() {
        return qinmi_num;
    }

    public Qinmi getQinmi() {
        return qinmi;
    }

    public static class Qinmi {
        private int level;

        public int getLevel() {
            return level;
        }
    }
}
