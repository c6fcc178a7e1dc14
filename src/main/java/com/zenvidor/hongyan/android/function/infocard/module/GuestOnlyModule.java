/*
 * Adds a call button to an info card. The click closes the card and asks PluginUpdateManager to
 * prepare a call to the card's user in the chat room scene.
 */
package com.zenvidor.hongyan.android.function.infocard.module;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.function.voip.ChatScene;
import com.zenvidor.hongyan.android.pluginupdate.PluginUpdateManager;

/**
 * 和卡片上的主播通话（审核模式下不显示）
 */
public class GuestOnlyModule extends CardModule {

    public GuestOnlyModule(BaseCardPopup popup) {
        super(popup);
    }

    @Override
    public int getViewType() {
        return 5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.module_card_guest, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final Context context, int position) {
        holder.itemView.findViewById(R.id.tv_card_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The context is cast to Activity, so this module needs to be bound with an
                // Activity context. The user id is passed as text and becomes "0" when the extra
                // is missing.
                PluginUpdateManager.getInstance(context).prepareBeautyCall((Activity) context,
                        String.valueOf(getIntExtra("user_id")), ChatScene.CHAT_ROOM.getCode(), null, 0, null);
            }
        });
    }
}
