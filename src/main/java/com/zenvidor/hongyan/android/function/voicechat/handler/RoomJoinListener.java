/*
 * Handles entry messages. The whole Message goes to the bottom controller for an entry line, and
 * the chat controller's online count is updated with true for each entry.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.EntranceMessage;

import io.rong.imlib.model.Message;

/**
 * Users entering the room: a line on the public screen and one more online.
 */
public class RoomJoinListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomJoinListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof EntranceMessage) {
            fragment.getBottomController().addMessage(message);
            fragment.getChatController().updateOnlineCount(true);
        }
    }
}
