/*
 * Carries the token notice text under the HY:FriendCollectionToken tag, flagged ISCOUNTED so it is
 * stored and counted as unread. TextNoticeMessage does the JSON encoding and decoding and the
 * parcelling, and ZhengYouLingProvider draws it.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A friend-collection token (zheng you ling) the user received.
 */
@MessageTag(value = "HY:FriendCollectionToken", flag = MessageTag.ISCOUNTED)
public class ZhengYouLingMessage extends TextNoticeMessage {

    public ZhengYouLingMessage(String content) {
        super(content);
    }

    public ZhengYouLingMessage(byte[] data) {
        super(data);
    }

    private ZhengYouLingMessage(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds instances through the private Parcel constructor, which reads back the single
     * content string the base class wrote.
     */
    public static final Creator<ZhengYouLingMessage> CREATOR = new Creator<ZhengYouLingMessage>() {
        @Override
        public ZhengYouLingMessage createFromParcel(Parcel source) {
            return new ZhengYouLingMessage(source);
        }

        @Override
        public ZhengYouLingMessage[] newArray(int size) {
            return new ZhengYouLingMessage[size];
        }
    };
}
