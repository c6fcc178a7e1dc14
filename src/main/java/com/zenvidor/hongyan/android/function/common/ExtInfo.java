/*
 * Holds two nested level pairs that are only read through getters. Each level field starts at -1,
 * so a pair object whose level was never assigned reports none. The outer fields are null when the
 * pair objects were never set, so callers check getBiankuang() and getWeideng() before reading any
 * level.
 */
package com.zenvidor.hongyan.android.function.common;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * A user's extras ("u_ext"): the star frame ("biankuang") and star lamp ("weideng") levels,
 * each for the user and for the beauty role; -1 means none.
 */
public class ExtInfo implements IBean, Serializable {

    private Biankuang biankuang;
    private Weideng weideng;

    public Biankuang getBiankuang() {
        return biankuang;
    }

    public Weideng getWeideng() {
        return weideng;
    }

    public static class Biankuang implements IBean, Serializable {
        /**
         * The -1 comes from the field initialisers, not a constructor, so any object made through
         * the implicit no-arg constructor starts at -1.
         */
        private int user_star_beauty_biankuang = -1;
        private int beauty_star_beauty_biankuang = -1;

        public int getUser_star_beauty_biankuang() {
            return user_star_beauty_biankuang;
        }

        public int getBeauty_star_beauty_biankuang() {
            return beauty_star_beauty_biankuang;
        }
    }

    public static class Weideng implements IBean, Serializable {
        private int user_star_beauty_weideng = -1;
        private int beauty_star_beauty_weideng = -1;

        public int getUser_star_beauty_weideng() {
            return user_star_beauty_weideng;
        }

        public int getBeauty_star_beauty_weideng() {
            return beauty_star_beauty_weideng;
        }
    }
}
