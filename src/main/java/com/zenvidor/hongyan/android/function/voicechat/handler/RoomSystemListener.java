/*
 * Empties the public screen on a channel clean message. The shared RoomMessageController list is
 * cleared, then the bottom controller is called with null. That list is a singleton that outlives
 * the room screen, so the clear also drops lines kept for the float window.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.controller.RoomMessageController;
import com.zenvidor.hongyan.android.function.voicechat.message.CleanChannelMessage;

import io.rong.imlib.model.Message;

/**
 * A cleaned public screen.
 */
public class RoomSystemListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomSystemListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof CleanChannelMessage) {
            RoomMessageController.getInstance().clear();
            fragment.getBottomController().addMessage(null);
        }
    }
}
