/*
 * Load-more footer for a HideableAdapter whose loading, load-end and load-fail states all point to
 * the same empty view in the view_load_more_empty layout.
 */
package com.zenvidor.hongyan.android.view;

import com.zenvidor.hongyan.android.R;
import com.renrerel.devkit.recyclerview.HideableAdapter;

public class LoadMoreEmptyView extends HideableAdapter {

    @Override
    protected int getLoadingViewId() {
        return R.id.empty;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.empty;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_empty;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.empty;
    }

}
