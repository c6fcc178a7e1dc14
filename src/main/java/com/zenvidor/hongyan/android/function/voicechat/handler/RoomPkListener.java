/*
 * Routes PK start and end messages to the room controller's onPkStart and onPkEnd. The content is
 * passed as the plain MessageContent, without a cast; the two types are told apart here only to
 * pick which method to call.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.PKActivityEndMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PKActivityStartMessage;

import io.rong.imlib.model.Message;

/**
 * PK start and end.
 */
public class RoomPkListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomPkListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof PKActivityStartMessage) {
            fragment.getRoomController().onPkStart(message.getContent());
        } else if (message.getContent() instanceof PKActivityEndMessage) {
            fragment.getRoomController().onPkEnd(message.getContent());
        }
    }
}
