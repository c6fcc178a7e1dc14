package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.ChatRoomGiftMessage;

import io.rong.imlib.model.Message;

/**
 * Gifts change the room ranking, top user and MVP, so the room state is polled at once.
 */
public class RoomMvpListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomMvpListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof ChatRoomGiftMessage) {
            fragment.getChatController().sendHeartbeat(fragment.getRoomDetail().getRoom_id());
        }
    }
}
