/*
 * Shows the seat number of the card's user as a tag, formatted from the micro_pos extra.
 */
package com.zenvidor.hongyan.android.function.infocard.module;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;

/**
 * 卡片上的麦位标签
 */
public class ProfileTagModule extends CardModule {

    public ProfileTagModule(BaseCardPopup popup) {
        super(popup);
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.module_card_tag, null);
    }

    /**
     * micro_pos reads 0 when the extra is absent or is not an Integer, so the tag then shows seat
     * 0 through str_card_micro_pos.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Context context, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tv_card_tag)).setText(context.getString(R.string.str_card_micro_pos, getIntExtra("micro_pos")));
    }
}
