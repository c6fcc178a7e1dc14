/*
 * Message content for an after-call tip: the coins earned as text and the line to show. encode
 * writes a UTF-8 JSON object with the keys "hongyanbi" and "content", and the byte[] constructor
 * reads that object back. writeToParcel, the Parcel constructor and CREATOR carry the message as a
 * Parcel. The MessageTag registers it as persisted under its type name.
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
 * Tip after a voice or video call: the hongyan coins it earned, which count as intimacy.
 */
@MessageTag(value = "HY:audiovideotips", flag = MessageTag.ISPERSISTED)
public class AudioAndVideoTipsMessage extends MessageContent {
    /**
     * Decimal text.
     */
    private String hongyanbi;
    private String content;

    public AudioAndVideoTipsMessage(String hongyanbi, String content) {
        this.hongyanbi = hongyanbi;
        this.content = content;
    }

    public AudioAndVideoTipsMessage(byte[] data) {
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            // optString with a null fallback leaves a field null when its key is absent; on bad
            // JSON or bytes both fields stay null and the error is only printed.
            hongyanbi = json.optString("hongyanbi", null);
            content = json.optString("content", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private AudioAndVideoTipsMessage(Parcel in) {
        hongyanbi = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
    }

    public String getHongyanbi() {
        return hongyanbi;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null field is left out and
            // reads back as null.
            json.put("hongyanbi", hongyanbi);
            json.put("content", content);
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when encoding fails, so callers get null instead of bytes.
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
        ParcelUtils.writeToParcel(dest, hongyanbi);
        ParcelUtils.writeToParcel(dest, content);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the message from a Parcel through the
     * private constructor.
     */
    public static final Creator<AudioAndVideoTipsMessage> CREATOR = new Creator<AudioAndVideoTipsMessage>() {
        @Override
        public AudioAndVideoTipsMessage createFromParcel(Parcel source) {
            return new AudioAndVideoTipsMessage(source);
        }

        @Override
        public AudioAndVideoTipsMessage[] newArray(int size) {
            return new AudioAndVideoTipsMessage[size];
        }
    };
}
