/*
 * Carries the expiry notice text under the HY:privateexpire tag, flagged ISCOUNTED so it is stored
 * and counted as unread. TextNoticeMessage does the JSON encoding and decoding and the parcelling,
 * and TrueLoveProvider draws it.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Tells the user a private-chat (true love) package has expired.
 */
@MessageTag(value = "HY:privateexpire", flag = MessageTag.ISCOUNTED)
public class TrueLoveMessage extends TextNoticeMessage {

    public TrueLoveMessage(String content) {
        super(content);
    }

    public TrueLoveMessage(byte[] data) {
        super(data);
    }

    private TrueLoveMessage(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds instances through the private Parcel constructor, which reads back the content
     * string the base class wrote.
     */
    public static final Creator<TrueLoveMessage> CREATOR = new Creator<TrueLoveMessage>() {
        @Override
        public TrueLoveMessage createFromParcel(Parcel source) {
            return new TrueLoveMessage(source);
        }

        @Override
        public TrueLoveMessage[] newArray(int size) {
            return new TrueLoveMessage[size];
        }
    };
}
