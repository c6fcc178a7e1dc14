/*
 * Binds a VoiceChatRoomBean to the item_chat_room layout in a list built from item providers. A
 * tap opens that room through VoiceChatHelper.joinRoom. The provider claims every item that is a
 * VoiceChatRoomBean, whatever its position.
 */
package com.zenvidor.hongyan.android.function.voicechat.provider;

import android.content.Context;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;
import com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatRoomBean;
import com.zenvidor.hongyan.android.utils.recyclerview.HuaHuoViewHolder;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

/**
 * One room row of a room list: picture, name, owner and online count. A tap enters the room.
 */
public class ChatRoomItemProvider extends ItemProvider<VoiceChatRoomBean, HuaHuoViewHolder> {

    @Override
    public int getItemLayoutId() {
        return R.layout.item_chat_room;
    }

    @Override
    public int getItemViewType() {
        // The layout id doubles as the view type, which keeps this type apart from providers that
        // use other layouts.
        return R.layout.item_chat_room;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return item instanceof VoiceChatRoomBean;
    }

    @Override
    public void convert(Context context, HuaHuoViewHolder holder, VoiceChatRoomBean room, int position) throws Exception {
        holder.setImageUrl(R.id.iv_room_pic, room.getRoom_picture());
        holder.setText2(R.id.tv_room_name, room.getRoom_name());
        holder.setText2(R.id.tv_nickname, room.getOwner_nickname());
        // The online count is passed as the format argument of chat_room_online_count.
        holder.setText2(R.id.tv_online, context.getString(R.string.chat_room_online_count, room.getOnline_users()));
    }

    @Override
    public void onClick(Context context, HuaHuoViewHolder holder, VoiceChatRoomBean room, int position) {
        // The base handling runs first, and then the room is joined by its id.
        super.onClick(context, holder, room, position);
        VoiceChatHelper.joinRoom(context, room.getRoom_id());
    }
}
