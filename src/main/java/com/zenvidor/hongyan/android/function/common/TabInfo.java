/*
 * Holds what a tab needs: a tag, a class to instantiate, and either arguments or an integer type.
 */
package com.zenvidor.hongyan.android.function.common;

import android.os.Bundle;

public class TabInfo {
    private String tag;
    private Class clazz;
    private Bundle args;
    private int type;

    public TabInfo(String tag, Class clazz) {
        this.tag = tag;
        this.clazz = clazz;
        this.args = null;
    }
    public TabInfo(String tag, Class clazz, Bundle args) {
        this.tag = tag;
        this.clazz = clazz;
        this.args = args;
    }

    /**
     * This constructor leaves args null, while the other two leave type at 0.
     */
    public TabInfo(String tag,int type, Class clazz) {
        this.tag =tag;
        this.type =type;
        this.clazz =clazz;
    }

    public Bundle getArgs() {
        return args;
    }


    public int getType() {
        return type;
    }

    public Class getClazz() {
        return clazz;
    }

    public String getTag() {
        return tag;
    }
}
