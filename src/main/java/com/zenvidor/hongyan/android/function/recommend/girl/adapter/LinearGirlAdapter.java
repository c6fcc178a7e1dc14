/*
 * Supplies the linear item layout to BaseGirlListAdapter and answers false to showDistance; all
 * other behaviour is inherited.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import com.zenvidor.hongyan.android.R;

/**
 * 单列美女列表
 */
public class LinearGirlAdapter extends BaseGirlListAdapter {

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_girl_linear;
    }

    @Override
    protected boolean showDistance() {
        return false;
    }
}
