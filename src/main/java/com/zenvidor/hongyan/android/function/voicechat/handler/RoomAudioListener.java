/*
 * Forwards each seat mute message, unchanged, to the chat controller's onMessageReceived; the
 * dispatcher calls this listener with every room message, so the instanceof test is its only
 * filter.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.ForbideMircroMessage;

import io.rong.imlib.model.Message;

/**
 * Seat mute changes: the seat list and the own microphone follow them.
 */
public class RoomAudioListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomAudioListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof ForbideMircroMessage) {
            fragment.getChatController().onMessageReceived(message);
        }
    }
}
