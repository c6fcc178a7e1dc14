/*
 * Uses the paging and merging of GirlListLoader against the near_girls endpoint; loadMore simply
 * calls loadNextPage.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.loader;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabGirlBean;

/**
 * 分页加载附近的美女
 */
public class NearGirlLoader extends GirlListLoader {

    public NearGirlLoader(ResultListener<TabGirlBean> listener) {
        super(ApiUrls.apiUrl("near_girls"), listener);
    }

    public void loadMore() {
        loadNextPage();
    }
}
