package com.zenvidor.hongyan.android.utils.recyclerview;

import android.view.View;

/**
 * The app's {@link HuaHuoViewHolder} under the name some item providers and adapters use.
 */
public class ItemViewHolder extends HuaHuoViewHolder {

    public ItemViewHolder(View view) {
        super(view);
    }
}
