/*
 * Holds a level-up notice as level and content strings, serialised to UTF-8 JSON by encode and
 * read back by the byte-array constructor, and copied through a Parcel by writeToParcel and the
 * private Parcel constructor via CREATOR. The ISPERSISTED flag makes the IM SDK store it without
 * adding to the unread count.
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
 * Tells a host their level went up.
 */
@MessageTag(value = "HY:beautyupgrade", flag = MessageTag.ISPERSISTED)
public class BeautyUpgradeMessage extends MessageContent {
    /**
     * Kept as text; it is carried through JSON and the Parcel but has no getter, so only content
     * reaches the display.
     */
    private String level;
    private String content;

    public BeautyUpgradeMessage(String level, String content) {
        this.level = level;
        this.content = content;
    }

    public BeautyUpgradeMessage(byte[] data) {
        super(data);
        try {
            // Malformed JSON throws here, leaving both fields null.
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            level = json.optString("level", null);
            content = json.optString("content", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must read level then content, matching writeToParcel, or the two values swap.
     */
    private BeautyUpgradeMessage(Parcel in) {
        level = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // A null level is dropped from the JSON by Android's JSONObject and decodes back as
            // null.
            json.put("level", level);
            json.put("content", content);
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only reached when serialising throws.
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
        ParcelUtils.writeToParcel(dest, level);
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Creator<BeautyUpgradeMessage> CREATOR = new Creator<BeautyUpgradeMessage>() {
        @Override
        public BeautyUpgradeMessage createFromParcel(Parcel source) {
            return new BeautyUpgradeMessage(source);
        }

        @Override
        public BeautyUpgradeMessage[] newArray(int size) {
            return new BeautyUpgradeMessage[size];
        }
    };
}
