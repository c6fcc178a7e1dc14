/*
 * Receives one page of the recommended list's load-more request. It records lastPage, and page on
 * failure, in the RecommendedFragment, and passes the page to the list as DevkitItems.
 */
package com.zenvidor.hongyan.android.function.recommend;

import com.zenvidor.hongyan.android.common.bean.BasePagedListBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.function.recommend.provider.Empty;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.renrerel.devkit.recyclerview.DataLoadListener;
import com.renrerel.devkit.recyclerview.DevkitItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐列表加载更多的结果。最后一页末尾补一个 Empty，让最后一位美女也能滚到对齐线。
 */
public class LoadMoreResponseListener implements SecureRequest.ResponseListener<BasePagedListBean<BeautyItemBean>> {

    private final RecommendedFragment fragment;
    private final DataLoadListener<DevkitItem> loadListener;

    public LoadMoreResponseListener(RecommendedFragment fragment, DataLoadListener<DevkitItem> loadListener) {
        this.fragment = fragment;
        this.loadListener = loadListener;
    }

    @Override
    public void onSuccess(BasePagedListBean<BeautyItemBean> data) {
        // Only exactly 1 marks the last page; null or any other value keeps paging.
        fragment.lastPage = data.getIsLastPage() != null && data.getIsLastPage() == 1;
        List<BeautyItemBean> beans = data.getList();
        // An empty last page ends with onEmpty and gets no trailing Empty, since the return comes
        // first.
        if (beans == null || beans.isEmpty()) {
            loadListener.onEmpty();
            return;
        }
        List<DevkitItem> list = new ArrayList<>();
        list.addAll(beans);
        // For example, a last page of 4 beauties gives 5 items, the fifth being the Empty spacer.
        if (fragment.lastPage) {
            list.add(new Empty());
        }
        loadListener.onData(list);
    }

    @Override
    public void onError(ErrorCollector errorCollector) {
        // A failed next page is asked for again on the next load-more.
        fragment.page--;
        loadListener.onFail();
    }
}
