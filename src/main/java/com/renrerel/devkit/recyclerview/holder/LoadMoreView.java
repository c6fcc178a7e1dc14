/*
 * Fills in HideableAdapter's abstract lookups with one layout resource and the view ids used for
 * its loading, load-failed and load-ended states.
 */
package com.renrerel.devkit.recyclerview.holder;

import com.renrerel.devkit.R;
import com.renrerel.devkit.recyclerview.HideableAdapter;

public class LoadMoreView extends HideableAdapter {
    @Override
    public int getLayoutId() {
        return R.layout.devkit_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.dv_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.dv_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.dv_end;
    }
}
