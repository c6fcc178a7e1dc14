/*
 * Passes each seat block message unchanged to the chat controller's onMessageReceived, the same
 * entry point the mute, kick and seat listeners use; this class reads none of the message's
 * fields.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.BlockMicroMessage;

import io.rong.imlib.model.Message;

/**
 * Seats blocked or unblocked by the host.
 */
public class RoomBlockListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomBlockListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof BlockMicroMessage) {
            fragment.getChatController().onMessageReceived(message);
        }
    }
}
