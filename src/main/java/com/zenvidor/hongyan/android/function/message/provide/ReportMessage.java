/*
 * Carries the report result text under the HY:report tag, flagged ISCOUNTED so it is stored and
 * counted as unread. TextNoticeMessage does the JSON encoding and decoding and the parcelling, and
 * ReportProvider draws it.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * The result of a report the user made.
 */
@MessageTag(value = "HY:report", flag = MessageTag.ISCOUNTED)
public class ReportMessage extends TextNoticeMessage {

    public ReportMessage(String content) {
        super(content);
    }

    public ReportMessage(byte[] data) {
        super(data);
    }

    private ReportMessage(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds instances through the private Parcel constructor, which reads back the single
     * content string the base class wrote.
     */
    public static final Creator<ReportMessage> CREATOR = new Creator<ReportMessage>() {
        @Override
        public ReportMessage createFromParcel(Parcel source) {
            return new ReportMessage(source);
        }

        @Override
        public ReportMessage[] newArray(int size) {
            return new ReportMessage[size];
        }
    };
}
