package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.ArrayList;

/**
 * Intimacy rules, one entry per level: the exchange counts (huihe), the points per level
 * (qinmi_num), the points needed to reach each level (qinmi_upgrade_need) and the point factor of
 * an exchange at each level.
 */
public class QinmiduConfig implements IBean {
    private Config config;

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private ArrayList<Integer> huihe;
        private ArrayList<Integer> qinmi_num;
        private ArrayList<Integer> qinmi_upgrade_need;
        private ArrayList<Float> factor;

        public ArrayList<Integer> getHuihe() {
            return huihe;
        }

        public ArrayList<Integer> getQinmi_num() {
            return qinmi_num;
        }

        public ArrayList<Integer> getQinmi_upgrade_need() {
            return qinmi_upgrade_need;
        }

        public ArrayList<Float> getFactor() {
            return factor;
        }
    }
}
