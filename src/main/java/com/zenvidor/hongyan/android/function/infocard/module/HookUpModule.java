/*
 * Adds a chat button to an info card. The click closes the card and opens a private conversation
 * with the card's user through the application's startConversation.
 */
package com.zenvidor.hongyan.android.function.infocard.module;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;

import io.rong.imlib.model.Conversation;

/**
 * 搭讪：和卡片上的人私聊
 */
public class HookUpModule extends CardModule {

    public HookUpModule(BaseCardPopup popup) {
        super(popup);
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.module_card_hookup, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final Context context, int position) {
        holder.itemView.findViewById(R.id.tv_card_hookup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The target id is the user_id extra as text, and the title is user_name. With no
                // user_id the id becomes "0"; with no user_name the title is null.
                sfApplication.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE,
                        String.valueOf(getIntExtra("user_id")), getStringExtra("user_name"));
            }
        });
    }
}
