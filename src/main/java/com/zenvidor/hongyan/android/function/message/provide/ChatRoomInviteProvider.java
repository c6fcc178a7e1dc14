/*
 * Shows chat-room invitation messages as a bubble that displays the room id, and joins that room
 * through VoiceChatHelper when the bubble is tapped. newView keeps no holder, so bindView looks
 * the text view up again on every bind. getContentSummary uses the same room id text as the list
 * summary.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = ChatRoomInviteMessage.class, showProgress = false)
public class ChatRoomInviteProvider extends IContainerItemProvider.MessageProvider<ChatRoomInviteMessage>{

    @Override
    public void bindView(View v, int position, ChatRoomInviteMessage content, UIMessage message) {
        TextView tvRoom = (TextView) v.findViewById(R.id.tv_room);
        tvRoom.setText(content.getRoomId() + "");
    }

    @Override
    public void onItemClick(View view, int position, ChatRoomInviteMessage content, UIMessage message) {
        VoiceChatHelper.joinRoom(view.getContext(), content.getRoomId());
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Passing the group with attachToRoot false resolves the layout's root params against the
        // parent without adding the view to it.
        return LayoutInflater.from(context).inflate(R.layout.layout_fly_tickets, group, false);
    }

    @Override
    public Spannable getContentSummary(ChatRoomInviteMessage content) {
        // The summary shows only the room id text, with no label.
        return new SpannableString(content.getRoomId() + "");
    }
}
