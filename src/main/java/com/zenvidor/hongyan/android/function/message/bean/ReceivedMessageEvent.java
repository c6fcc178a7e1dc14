package com.zenvidor.hongyan.android.function.message.bean;

import io.rong.imlib.model.Message;

/**
 * A private message arrived while the app is in the foreground; the current screen decides whether
 * to show it.
 */
public class ReceivedMessageEvent {
    private final Message message;

    public ReceivedMessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
