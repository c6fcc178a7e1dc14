/*
 * Hands each public-screen notice message, whole, to the bottom controller.
 * RoomMessageController.toRoomBean turns this type into a public-message line from its msgContent
 * alone.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.PublicMessage;

import io.rong.imlib.model.Message;

/**
 * Special public-screen notices (badges, eggs, gifts, red envelopes).
 */
public class RoomNoticeListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomNoticeListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof PublicMessage) {
            fragment.getBottomController().addMessage(message);
        }
    }
}
