package com.zenvidor.hongyan.android.function.mine.bean;

/**
 * A city of the area picker.
 */
public class CityInfo {
    private final String name;

    public CityInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
