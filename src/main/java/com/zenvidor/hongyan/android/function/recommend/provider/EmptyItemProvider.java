/*
 * Renders Empty marker items with the view_offset_recommend layout and binds no data. The layout
 * id serves as both the view type and the inflated layout.
 */
package com.zenvidor.hongyan.android.function.recommend.provider;

import android.content.Context;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.recyclerview.HuaHuoViewHolder;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

public class EmptyItemProvider extends ItemProvider<Empty, HuaHuoViewHolder> {
    @Override
    public int getItemViewType() {
        return R.layout.view_offset_recommend;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.view_offset_recommend;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // Exact class comparison, so subclasses of Empty are not matched.
        Class c = item.getClass();
        return c.equals(Empty.class);
    }

    @Override
    public void convert(Context context, HuaHuoViewHolder holder, Empty empty, int position) throws Exception {

    }
}
