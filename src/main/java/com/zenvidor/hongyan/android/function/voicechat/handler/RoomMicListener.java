/*
 * Passes each seat-down notification, unchanged, to the chat controller's onMessageReceived, which
 * also receives mute, block, kick and seat-up messages from their own listeners; this listener
 * reads none of the message's fields.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.DownMicroNotifyMessage;

import io.rong.imlib.model.Message;

/**
 * Users taken off their seats: the seat list follows them.
 */
public class RoomMicListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomMicListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof DownMicroNotifyMessage) {
            fragment.getChatController().onMessageReceived(message);
        }
    }
}
