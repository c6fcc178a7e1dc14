/*
 * Reuses TextNoticeMessage for its content text, adding only its own tag and Parcel CREATOR; the
 * ISCOUNTED flag makes the IM SDK store it and count it as unread.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A question-and-answer card in a private conversation.
 */
@MessageTag(value = "HY:interlocution", flag = MessageTag.ISCOUNTED)
public class InterlocutionMessaage extends TextNoticeMessage {

    public InterlocutionMessaage(String content) {
        super(content);
    }

    public InterlocutionMessaage(byte[] data) {
        super(data);
    }

    private InterlocutionMessaage(Parcel in) {
        super(in);
    }

    /**
     * Builds this class, not the base, so a card restored from a Parcel keeps its own type.
     */
    public static final Creator<InterlocutionMessaage> CREATOR = new Creator<InterlocutionMessaage>() {
        @Override
        public InterlocutionMessaage createFromParcel(Parcel source) {
            return new InterlocutionMessaage(source);
        }

        @Override
        public InterlocutionMessaage[] newArray(int size) {
            return new InterlocutionMessaage[size];
        }
    };
}
