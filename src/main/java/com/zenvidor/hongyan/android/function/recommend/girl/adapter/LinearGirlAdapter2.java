/*
 * Uses the same linear item layout as LinearGirlAdapter but answers true to showDistance, which is
 * the only override that differs between the two.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import android.content.Context;

import com.zenvidor.hongyan.android.R;

/**
 * 单列附近美女列表（显示距离）
 */
public class LinearGirlAdapter2 extends BaseGirlListAdapter {

    public LinearGirlAdapter2(Context context) {
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_girl_linear;
    }

    @Override
    protected boolean showDistance() {
        return true;
    }
}
