package com.zenvidor.hongyan.android.common.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A list response: the items under "list".
 */
@Keep
public class BaseListBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
