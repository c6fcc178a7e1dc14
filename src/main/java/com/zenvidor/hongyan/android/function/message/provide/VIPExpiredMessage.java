/*
 * Carries the VIP expiry text under the HY:vipexpire tag, flagged ISCOUNTED so it is stored and
 * counted as unread. TextNoticeMessage does the JSON encoding and decoding and the parcelling, and
 * VipExpiredProvider draws it.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Tells the user their VIP membership has expired.
 */
@MessageTag(value = "HY:vipexpire", flag = MessageTag.ISCOUNTED)
public class VIPExpiredMessage extends TextNoticeMessage {

    public VIPExpiredMessage(String content) {
        super(content);
    }

    public VIPExpiredMessage(byte[] data) {
        super(data);
    }

    private VIPExpiredMessage(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds instances through the private Parcel constructor, which reads back the single
     * content string written by the base class.
     */
    public static final Creator<VIPExpiredMessage> CREATOR = new Creator<VIPExpiredMessage>() {
        @Override
        public VIPExpiredMessage createFromParcel(Parcel source) {
            return new VIPExpiredMessage(source);
        }

        @Override
        public VIPExpiredMessage[] newArray(int size) {
            return new VIPExpiredMessage[size];
        }
    };
}
