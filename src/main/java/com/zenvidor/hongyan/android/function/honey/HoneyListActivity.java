/*
 * Opens the same contribution list, but takes the beauty's uid from the GirlBean the detail page
 * passes in the girlbean extra.
 */
package com.zenvidor.hongyan.android.function.honey;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;

/**
 * 贡献榜，由详情页带着美女资料（extra "girlbean"）打开
 */
public class HoneyListActivity extends HoneyActivity {

    @Override
    protected String getBeautyUid() {
        GirlBean girl = (GirlBean) getIntent().getSerializableExtra("girlbean");
        return girl != null ? girl.getBeauty_uid() : null;
    }
}
