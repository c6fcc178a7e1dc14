/*
 * Holds a call type and a display text under the HY:voiceorvideochat tag, flagged ISCOUNTED so it
 * is stored and counted as unread. The byte constructor and encode map both fields to UTF-8 JSON.
 * The Parcel constructor and writeToParcel move callType before content. VoiceOrVideoChatProvider
 * shows the content in the bubble and picks the summary from the call type.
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
 * A voice (callType 0) or video (1) chat request left in a conversation.
 */
@MessageTag(value = "HY:voiceorvideochat", flag = MessageTag.ISCOUNTED)
public class VoiceOrVideoChatMessage extends MessageContent {
    private int callType;
    private String content;

    public VoiceOrVideoChatMessage(int callType, String content) {
        this.callType = callType;
        this.content = content;
    }

    public VoiceOrVideoChatMessage(byte[] data) {
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            // A missing callType becomes 0, so such a message is treated as voice.
            callType = json.optInt("callType");
            content = json.optString("content", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads callType then content, the order writeToParcel writes them.
     */
    private VoiceOrVideoChatMessage(Parcel in) {
        callType = ParcelUtils.readIntFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
    }

    public int getCallType() {
        return callType;
    }

    public String getContent() {
        return content;
    }

    /**
     * A null content is left out of the JSON, while callType is always present. It returns null
     * only on a JSON or encoding failure.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("callType", callType);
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
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Creator<VoiceOrVideoChatMessage> CREATOR = new Creator<VoiceOrVideoChatMessage>() {
        @Override
        public VoiceOrVideoChatMessage createFromParcel(Parcel source) {
            return new VoiceOrVideoChatMessage(source);
        }

        @Override
        public VoiceOrVideoChatMessage[] newArray(int size) {
            return new VoiceOrVideoChatMessage[size];
        }
    };
}
