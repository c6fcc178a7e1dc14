/*
 * Reuses TextNoticeMessage for its content text, adding only its own tag and Parcel CREATOR; the
 * ISCOUNTED flag makes the IM SDK store it and count it as unread.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Tells the user someone they follow is live now.
 */
@MessageTag(value = "HY:living", flag = MessageTag.ISCOUNTED)
public class LivingMessage extends TextNoticeMessage {

    public LivingMessage(String content) {
        super(content);
    }

    public LivingMessage(byte[] data) {
        super(data);
    }

    private LivingMessage(Parcel in) {
        super(in);
    }

    /**
     * Must build this class so that a restored notice keeps its own type.
     */
    public static final Creator<LivingMessage> CREATOR = new Creator<LivingMessage>() {
        @Override
        public LivingMessage createFromParcel(Parcel source) {
            return new LivingMessage(source);
        }

        @Override
        public LivingMessage[] newArray(int size) {
            return new LivingMessage[size];
        }
    };
}
