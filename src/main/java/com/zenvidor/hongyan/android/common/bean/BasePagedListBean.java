/*
 * Adds paging data to the list bean: a boxed last-page flag that may be null, and a next-page
 * string. @Keep stops code shrinking from removing or renaming it.
 */
package com.zenvidor.hongyan.android.common.bean;

import android.support.annotation.Keep;

@Keep
public class BasePagedListBean<T> extends BaseListBean<T> {
    private Integer isLastPage;
    private String nextPage;

    public Integer getIsLastPage() {
        return isLastPage;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setIsLastPage(Integer isLastPage) {
        this.isLastPage = isLastPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}
