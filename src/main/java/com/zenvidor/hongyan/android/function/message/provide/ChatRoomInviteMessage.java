/*
 * Carries a single room id, serialised as {"roomId":n} in UTF-8 by encode and read back by the
 * byte-array constructor, and copied through a Parcel by writeToParcel and the private constructor
 * via CREATOR. The ISCOUNTED flag makes the IM SDK store it and count it as unread.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invitation to join a voice chat room.
 */
@MessageTag(value = "HY:chatroominvite", flag = MessageTag.ISCOUNTED)
public class ChatRoomInviteMessage extends MessageContent {
    /**
     * An int in both JSON and the Parcel; a payload without roomId, or one that fails to parse,
     * leaves it 0.
     */
    private int roomId;

    public ChatRoomInviteMessage(int roomId) {
        this.roomId = roomId;
    }

    public ChatRoomInviteMessage(byte[] data) {
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            // Android's optInt also converts a numeric string such as "12" to 12.
            roomId = json.optInt("roomId");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private ChatRoomInviteMessage(Parcel in) {
        // Reads the one int that writeToParcel writes.
        roomId = ParcelUtils.readIntFromParcel(in);
    }

    public int getRoomId() {
        return roomId;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("roomId", roomId);
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only reached if serialising throws.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, roomId);
    }

    public static final Creator<ChatRoomInviteMessage> CREATOR = new Creator<ChatRoomInviteMessage>() {
        @Override
        public ChatRoomInviteMessage createFromParcel(Parcel source) {
            return new ChatRoomInviteMessage(source);
        }

        @Override
        public ChatRoomInviteMessage[] newArray(int size) {
            return new ChatRoomInviteMessage[size];
        }
    };
}
