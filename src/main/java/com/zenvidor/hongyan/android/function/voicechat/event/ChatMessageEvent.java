package com.zenvidor.hongyan.android.function.voicechat.event;

import io.rong.imlib.model.Message;

/**
 * A room message that arrived while the room screen is closed; the float window handles it.
 */
public class ChatMessageEvent {
    private final Message message;

    public ChatMessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
