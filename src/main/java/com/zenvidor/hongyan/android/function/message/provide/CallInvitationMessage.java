/*
 * Describes a call invitation with six fields that travel as UTF-8 JSON between devices (encode
 * and the byte-array constructor) and as a Parcel within the app (writeToParcel, the private
 * Parcel constructor and CREATOR). Both paths must cover the same fields, and the Parcel path must
 * also keep the same order. The ISCOUNTED flag makes the IM SDK store it and count it as unread.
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
 * An invitation to a voice (callType 0) or video (1) call, answerable for countDownTime seconds
 * after startInviteTime (ms).
 */
@MessageTag(value = "HY:ConversationInvite", flag = MessageTag.ISCOUNTED)
public class CallInvitationMessage extends MessageContent {
    /**
     * optInt gives 0 when the key is absent, which reads as a voice call.
     */
    private int callType;
    private String title;
    /**
     * The price stays text as sent; nothing here parses it as a number.
     */
    private String callPrice;
    private String inviteId;
    /**
     * Held as a long and decoded with optLong, so values past the int range survive and a missing
     * key gives 0.
     */
    private long startInviteTime;
    private int countDownTime;

    public CallInvitationMessage(int callType, String title, String callPrice, String inviteId, long startInviteTime, int countDownTime) {
        this.callType = callType;
        this.title = title;
        this.callPrice = callPrice;
        this.inviteId = inviteId;
        this.startInviteTime = startInviteTime;
        this.countDownTime = countDownTime;
    }

    public CallInvitationMessage(byte[] data) {
        super(data);
        try {
            // Malformed JSON throws here before any field is set, so all six stay at 0 or null.
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            callType = json.optInt("callType");
            title = json.optString("title", null);
            callPrice = json.optString("callPrice", null);
            // The null fallback leaves an absent inviteId as null instead of an empty string.
            inviteId = json.optString("inviteId", null);
            startInviteTime = json.optLong("startInviteTime");
            countDownTime = json.optInt("countDownTime");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private CallInvitationMessage(Parcel in) {
        callType = ParcelUtils.readIntFromParcel(in);
        title = ParcelUtils.readFromParcel(in);
        callPrice = ParcelUtils.readFromParcel(in);
        inviteId = ParcelUtils.readFromParcel(in);
        // The reads must match the writes in type as well as order; reading startInviteTime as an
        // int would misalign countDownTime.
        startInviteTime = ParcelUtils.readLongFromParcel(in);
        countDownTime = ParcelUtils.readIntFromParcel(in);
    }

    public int getCallType() {
        return callType;
    }

    public String getTitle() {
        return title;
    }

    public String getCallPrice() {
        return callPrice;
    }

    public String getInviteId() {
        return inviteId;
    }

    public long getStartInviteTime() {
        return startInviteTime;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("callType", callType);
            json.put("title", title);
            json.put("callPrice", callPrice);
            json.put("inviteId", inviteId);
            // Android's JSONObject drops keys whose value is null, so absent strings are omitted
            // and decode back as null, while the numeric fields are always written.
            json.put("startInviteTime", startInviteTime);
            json.put("countDownTime", countDownTime);
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only reached when serialising throws; the caller then gets null bytes.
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
        ParcelUtils.writeToParcel(dest, callType);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, callPrice);
        ParcelUtils.writeToParcel(dest, inviteId);
        ParcelUtils.writeToParcel(dest, startInviteTime);
        ParcelUtils.writeToParcel(dest, countDownTime);
    }

    public static final Creator<CallInvitationMessage> CREATOR = new Creator<CallInvitationMessage>() {
        @Override
        public CallInvitationMessage createFromParcel(Parcel source) {
            return new CallInvitationMessage(source);
        }

        @Override
        public CallInvitationMessage[] newArray(int size) {
            return new CallInvitationMessage[size];
        }
    };
}
