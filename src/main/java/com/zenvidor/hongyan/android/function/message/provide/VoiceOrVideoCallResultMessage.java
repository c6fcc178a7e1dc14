/*
 * Stores three integers and a display text under the HY:callresult tag, flagged ISPERSISTED so it
 * is stored but not counted as unread. The byte constructor and encode map the fields to JSON keys
 * of the same names. The Parcel constructor and writeToParcel move them in a fixed order:
 * callType, result, duration, content. Only the content is exposed, which VoiceCallResultProvider
 * shows.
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
 * How a voice (callType 0) or video (1) call ended, and its length in seconds.
 */
@MessageTag(value = "HY:callresult", flag = MessageTag.ISPERSISTED)
public class VoiceOrVideoCallResultMessage extends MessageContent {
    /**
     * result and duration are kept as plain ints, with no range checks in this class.
     */
    private int callType;
    private int result;
    private int duration;
    private String content;

    public VoiceOrVideoCallResultMessage(int callType, int result, int duration, String content) {
        this.callType = callType;
        this.result = result;
        this.duration = duration;
        this.content = content;
    }

    /**
     * optInt gives 0 for a missing integer key, so an absent callType decodes as a voice call with
     * a duration of 0.
     */
    public VoiceOrVideoCallResultMessage(byte[] data) {
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            callType = json.optInt("callType");
            result = json.optInt("result");
            duration = json.optInt("duration");
            content = json.optString("content", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The three ints are read before the string; this order must match writeToParcel exactly.
     */
    private VoiceOrVideoCallResultMessage(Parcel in) {
        callType = ParcelUtils.readIntFromParcel(in);
        result = ParcelUtils.readIntFromParcel(in);
        duration = ParcelUtils.readIntFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
    }

    public String getContent() {
        return content;
    }

    /**
     * The ints are always written. A null content is dropped by Android's org.json put and so
     * decodes back as null.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("callType", callType);
            json.put("result", result);
            json.put("duration", duration);
            json.put("content", content);
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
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
        ParcelUtils.writeToParcel(dest, result);
        ParcelUtils.writeToParcel(dest, duration);
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Creator<VoiceOrVideoCallResultMessage> CREATOR = new Creator<VoiceOrVideoCallResultMessage>() {
        @Override
        public VoiceOrVideoCallResultMessage createFromParcel(Parcel source) {
            return new VoiceOrVideoCallResultMessage(source);
        }

        @Override
        public VoiceOrVideoCallResultMessage[] newArray(int size) {
            return new VoiceOrVideoCallResultMessage[size];
        }
    };
}
