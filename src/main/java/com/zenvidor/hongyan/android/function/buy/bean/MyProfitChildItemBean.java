/*
 * Accumulates the rows of a paged profit log in one list. The list is created up front, so the
 * getter never returns null and the size starts at 0.
 */
package com.zenvidor.hongyan.android.function.buy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a paged profit log, gathered page after page.
 */
public class MyProfitChildItemBean {
    private List<MyProfitSingleItemBean> datasSingleItemBeanList = new ArrayList<>();

    public List<MyProfitSingleItemBean> getDatasSingleItemBeanList() {
        return datasSingleItemBeanList;
    }

    public int getDatasSingleItemBeanListSize() {
        return datasSingleItemBeanList.size();
    }

    public void addDatasSingleItemBeanList(List<MyProfitSingleItemBean> items) {
        // Each page is appended in arrival order and duplicates are kept. Passing a null page
        // makes ArrayList.addAll throw NullPointerException.
        datasSingleItemBeanList.addAll(items);
    }
}
