/*
 * Carries a one-to-one call invitation as three fields that travel two ways: as UTF-8 JSON through
 * encode and the byte-array constructor over the IM channel, and as a Parcel through
 * writeToParcel, the private Parcel constructor and CREATOR inside the app. The ISCOUNTED flag
 * makes the IM SDK store it and count it as unread.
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
 * A host's invitation to a voice (callType 0) or video (1) call with one user.
 */
@MessageTag(value = "HY:ConversationInviteForOne", flag = MessageTag.ISCOUNTED)
public class BeautyCallInvitationMessage extends MessageContent {
    /**
     * Decoded with optInt, so a payload without callType yields 0, which the provider then treats
     * as a voice call.
     */
    private int callType;
    private String title;
    private String content;

    public BeautyCallInvitationMessage(int callType, String title, String content) {
        this.callType = callType;
        this.title = title;
        this.content = content;
    }

    public BeautyCallInvitationMessage(byte[] data) {
        super(data);
        try {
            // Malformed JSON throws here before any field is read, so all three fields keep their
            // defaults (0 or null) and the object is still built.
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            callType = json.optInt("callType");
            // The null fallback keeps an absent key as null rather than an empty string, which the
            // provider's null checks depend on.
            title = json.optString("title", null);
            content = json.optString("content", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private BeautyCallInvitationMessage(Parcel in) {
        // Changing this order without the same change in writeToParcel would put one field's bytes
        // into another.
        callType = ParcelUtils.readIntFromParcel(in);
        title = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
    }

    public int getCallType() {
        return callType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("callType", callType);
            // Android's JSONObject drops a key put with a null value, so a null title or content
            // is left out and decodes back as null.
            json.put("title", title);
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
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Creator<BeautyCallInvitationMessage> CREATOR = new Creator<BeautyCallInvitationMessage>() {
        @Override
        public BeautyCallInvitationMessage createFromParcel(Parcel source) {
            return new BeautyCallInvitationMessage(source);
        }

        @Override
        public BeautyCallInvitationMessage[] newArray(int size) {
            return new BeautyCallInvitationMessage[size];
        }
    };
}
