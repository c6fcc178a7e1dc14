/*
 * Wraps a messaging-library Message. The one-argument constructor overwrites the message's sent
 * time with the current clock, while setMessage stores it unchanged.
 */
package com.zenvidor.hongyan.android.common;

import io.rong.imlib.model.Message;

public class MessageHolder {
    private Message message;

    public Message getMessage() {
        return message;
    }

    public MessageHolder(Message message) {
        this.message = message;
        this.message.setSentTime(System.currentTimeMillis());
    }

    public MessageHolder() {

    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
