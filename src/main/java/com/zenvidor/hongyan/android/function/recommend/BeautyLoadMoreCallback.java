/*
 * Receives one page of the nearby list's load-more request. It writes isLastPage, and page on
 * failure, straight into the AroundsFragment, then tells the list's DataLoadListener whether data
 * came, none came or the load failed.
 */
package com.zenvidor.hongyan.android.function.recommend;

import com.zenvidor.hongyan.android.common.bean.BasePagedListBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.renrerel.devkit.recyclerview.DataLoadListener;

import java.util.List;

/**
 * 附近列表加载更多的结果：记下是否最后一页，把这一页交给列表
 */
public class BeautyLoadMoreCallback implements SecureRequest.ResponseListener<BasePagedListBean<BeautyItemBean>> {

    private final AroundsFragment fragment;
    private final DataLoadListener<BeautyItemBean> loadListener;

    public BeautyLoadMoreCallback(AroundsFragment fragment, DataLoadListener<BeautyItemBean> loadListener) {
        this.fragment = fragment;
        this.loadListener = loadListener;
    }

    @Override
    public void onSuccess(BasePagedListBean<BeautyItemBean> data) {
        // Only an isLastPage of exactly 1 ends paging; null, 0 or any other value leaves more
        // pages.
        fragment.isLastPage = data.getIsLastPage() != null && data.getIsLastPage() == 1;
        List<BeautyItemBean> list = data.getList();
        // A null list counts as empty, so the list gets onEmpty rather than onData with nothing in
        // it.
        if (list == null || list.isEmpty()) {
            loadListener.onEmpty();
        } else {
            loadListener.onData(list);
        }
    }

    @Override
    public void onError(ErrorCollector errorCollector) {
        // A failed next page is asked for again on the next load-more.
        fragment.page--;
        loadListener.onFail();
    }
}
