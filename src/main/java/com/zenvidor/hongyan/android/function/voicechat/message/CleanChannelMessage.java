/*
 * Carries an event with no payload. encode emits an empty JSON object, and the Parcel path writes
 * and reads nothing, so any two instances are interchangeable and only the message type tells
 * receivers what happened.
 */
package com.zenvidor.hongyan.android.function.voicechat.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host cleared the room's public screen.
 */
@MessageTag(value = "HY:CleanChannel", flag = MessageTag.NONE)
public class CleanChannelMessage extends MessageContent {

    public CleanChannelMessage() {
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public CleanChannelMessage(byte[] data) {
        super(data);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The empty object serializes to the two characters {}, which become two UTF-8 bytes.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the Parcel constructor that reads nothing; a field added later
     * needs a write here and a read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public CleanChannelMessage(Parcel parcel) {
    }

    public static final Creator<CleanChannelMessage> CREATOR = new Creator<CleanChannelMessage>() {

        @Override
        public CleanChannelMessage createFromParcel(Parcel source) {
            return new CleanChannelMessage(source);
        }

        @Override
        public CleanChannelMessage[] newArray(int size) {
            return new CleanChannelMessage[size];
        }
    };
}
