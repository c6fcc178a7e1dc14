/*
 * Reuses TextNoticeMessage for its content text, adding only its own tag and Parcel CREATOR; the
 * ISPERSISTED flag makes the IM SDK store it without counting it as unread.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Tells the user a ban has been lifted.
 */
@MessageTag(value = "HY:liftban", flag = MessageTag.ISPERSISTED)
public class LiftBanMessage extends TextNoticeMessage {

    public LiftBanMessage(String content) {
        super(content);
    }

    public LiftBanMessage(byte[] data) {
        super(data);
    }

    private LiftBanMessage(Parcel in) {
        super(in);
    }

    /**
     * Must build this class so that a restored notice keeps its own type.
     */
    public static final Creator<LiftBanMessage> CREATOR = new Creator<LiftBanMessage>() {
        @Override
        public LiftBanMessage createFromParcel(Parcel source) {
            return new LiftBanMessage(source);
        }

        @Override
        public LiftBanMessage[] newArray(int size) {
            return new LiftBanMessage[size];
        }
    };
}
