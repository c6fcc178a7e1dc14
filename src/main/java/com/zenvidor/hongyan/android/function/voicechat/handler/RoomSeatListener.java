/*
 * Passes each seat-up notification unchanged to the chat controller's onMessageReceived, the same
 * entry point used for seat-down, mute, block and kick messages; no field of the message is read
 * here.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.UpperMicroNotifyMessage;

import io.rong.imlib.model.Message;

/**
 * Users taking seats: the seat list follows them.
 */
public class RoomSeatListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomSeatListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof UpperMicroNotifyMessage) {
            fragment.getChatController().onMessageReceived(message);
        }
    }
}
