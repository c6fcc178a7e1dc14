/*
 * Carries the mute notice text under the HY:shutup tag, flagged ISPERSISTED so it is stored but
 * not added to the unread count. TextNoticeMessage does all encoding and parcelling, and
 * ShutupProvider draws it.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Tells the user they have been muted.
 */
@MessageTag(value = "HY:shutup", flag = MessageTag.ISPERSISTED)
public class ShutupMessage extends TextNoticeMessage {

    public ShutupMessage(String content) {
        super(content);
    }

    public ShutupMessage(byte[] data) {
        super(data);
    }

    private ShutupMessage(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds instances through the private Parcel constructor, which reads back the one content
     * string written by the base class.
     */
    public static final Creator<ShutupMessage> CREATOR = new Creator<ShutupMessage>() {
        @Override
        public ShutupMessage createFromParcel(Parcel source) {
            return new ShutupMessage(source);
        }

        @Override
        public ShutupMessage[] newArray(int size) {
            return new ShutupMessage[size];
        }
    };
}
