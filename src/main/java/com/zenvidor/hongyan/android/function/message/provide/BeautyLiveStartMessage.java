/*
 * Reuses TextNoticeMessage for its single content text, adding only its own tag and Parcel
 * CREATOR; the NONE flag tells the IM SDK neither to store nor to count it.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Announces that a host went live; the receive listener drops it, so it is neither stored nor shown.
 */
@MessageTag(value = "HY:beautylivestartmessage", flag = MessageTag.NONE)
public class BeautyLiveStartMessage extends TextNoticeMessage {

    public BeautyLiveStartMessage(String content) {
        super(content);
    }

    public BeautyLiveStartMessage(byte[] data) {
        super(data);
    }

    /**
     * CREATOR must build this class rather than TextNoticeMessage so the restored object keeps
     * this subclass's type and tag.
     */
    private BeautyLiveStartMessage(Parcel in) {
        super(in);
    }

    public static final Creator<BeautyLiveStartMessage> CREATOR = new Creator<BeautyLiveStartMessage>() {
        @Override
        public BeautyLiveStartMessage createFromParcel(Parcel source) {
            return new BeautyLiveStartMessage(source);
        }

        @Override
        public BeautyLiveStartMessage[] newArray(int size) {
            return new BeautyLiveStartMessage[size];
        }
    };
}
