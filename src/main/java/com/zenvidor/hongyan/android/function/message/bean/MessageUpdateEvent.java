package com.zenvidor.hongyan.android.function.message.bean;

/**
 * The total unread count of private conversations changed; value is the new count.
 */
public class MessageUpdateEvent {
    private final int value;

    public MessageUpdateEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
