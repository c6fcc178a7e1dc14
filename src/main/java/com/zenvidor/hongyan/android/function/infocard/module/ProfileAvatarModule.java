/*
 * Shows the avatar of the card's user by loading the user_icon extra into the card's image view
 * through ImageLoader.
 */
package com.zenvidor.hongyan.android.function.infocard.module;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.utils.ImageLoader;

/**
 * 卡片上的头像
 */
public class ProfileAvatarModule extends CardModule {

    public ProfileAvatarModule(BaseCardPopup popup) {
        super(popup);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.module_card_avatar, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Context context, int position) {
        // The url is read from the extras at each bind, so a rebound card shows the current icon;
        // a missing extra hands null to ImageLoader.
        ImageLoader.loadImage(getStringExtra("user_icon"), (ImageView) holder.itemView.findViewById(R.id.iv_card_avatar));
    }
}
