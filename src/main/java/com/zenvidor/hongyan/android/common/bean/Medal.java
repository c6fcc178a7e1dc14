package com.zenvidor.hongyan.android.common.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * A medal on a profile: its name, description, lit and dark pictures, whether the user has it
 * (have 1) and its reward.
 */
public class Medal implements IBean, Serializable {

    private int id;
    private String name;
    private String des;
    private String light;
    private String dark;
    private int have;
    private Award award;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getLight() {
        return light;
    }

    public String getDark() {
        return dark;
    }

    public int getHave() {
        return have;
    }

    public Award getAward() {
        return award;
    }

    /** The reward that comes with the medal. */
    public static class Award implements IBean, Serializable {
        private int gold;

        public int getGold() {
            return gold;
        }
    }
}
