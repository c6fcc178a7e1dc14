/*
 * Shows each gift message in two places: the chat controller's animation controller plays it as a
 * banner, and the bottom controller adds it to the public screen. RoomMvpListener also reacts to
 * this type by sending a heartbeat.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.ChatRoomGiftMessage;

import io.rong.imlib.model.Message;

/**
 * Gifts sent in the room: a banner and a line on the public screen.
 */
public class RoomGiftListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomGiftListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof ChatRoomGiftMessage) {
            // The animation gets the cast gift content, while the public screen gets the whole
            // Message.
            fragment.getChatController().getAnimationController().show((ChatRoomGiftMessage) message.getContent());
            fragment.getBottomController().addMessage(message);
        }
    }
}
