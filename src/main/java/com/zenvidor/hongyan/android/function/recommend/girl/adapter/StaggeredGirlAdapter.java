/*
 * Overrides two base-adapter hooks to give the list its grid item layout and turn distance display
 * on for every item.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import com.zenvidor.hongyan.android.R;

/**
 * 三列附近美女瀑布流（显示距离）
 */
public class StaggeredGirlAdapter extends BaseGirlListAdapter {

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_girl_grid;
    }

    @Override
    protected boolean showDistance() {
        return true;
    }
}
