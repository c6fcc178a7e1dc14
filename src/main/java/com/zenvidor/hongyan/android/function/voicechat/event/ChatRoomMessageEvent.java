package com.zenvidor.hongyan.android.function.voicechat.event;

import io.rong.imlib.model.Message;

/**
 * A room message that arrived while the room screen is open.
 */
public class ChatRoomMessageEvent {
    private final Message message;

    public ChatRoomMessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
