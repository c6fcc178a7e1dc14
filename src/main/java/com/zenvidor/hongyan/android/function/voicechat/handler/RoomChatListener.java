/*
 * Hands each text chat message, whole, to the bottom controller for the public screen; every other
 * content type passes through untouched, since the dispatcher gives every listener every message.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Chat lines on the public screen.
 */
public class RoomChatListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomChatListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof TextMessage) {
            fragment.getBottomController().addMessage(message);
        }
    }
}
