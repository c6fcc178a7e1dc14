/*
 * Supplies the grid item layout to BaseGirlListAdapter and answers false to showDistance; all
 * other behaviour is inherited.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import com.zenvidor.hongyan.android.R;

/**
 * 三列美女网格
 */
public class GridGirlAdapter extends BaseGirlListAdapter {

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_girl_grid;
    }

    @Override
    protected boolean showDistance() {
        return false;
    }
}
