package com.zenvidor.hongyan.android.common.bean;

/**
 * A row of the message record table: a message exchanged between a user and a beauty, of a
 * record type and a message type.
 */
public class MessageRecordBean {
    private final String userId;
    private final String beautyId;
    private final int type;
    private final int messageType;

    public MessageRecordBean(String userId, String beautyId, int type, int messageType) {
        this.userId = userId;
        this.beautyId = beautyId;
        this.type = type;
        this.messageType = messageType;
    }

    public String getUserId() {
        return userId;
    }

    public String getBeautyId() {
        return beautyId;
    }

    public int getType() {
        return type;
    }

    public int getMessageType() {
        return messageType;
    }
}
