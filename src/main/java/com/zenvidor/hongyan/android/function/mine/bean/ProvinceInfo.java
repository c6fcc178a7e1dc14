package com.zenvidor.hongyan.android.function.mine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of the area picker with its cities.
 */
public class ProvinceInfo {
    private final String name;
    private final List<CityInfo> cityList = new ArrayList<>();

    public ProvinceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<CityInfo> getCityList() {
        return cityList;
    }
}
