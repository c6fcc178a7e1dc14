/*
 * Carries a level string and a text line under the HY:upgrade tag, flagged ISPERSISTED so it is
 * stored but not counted as unread. The byte constructor and encode map both fields to and from
 * UTF-8 JSON keys of the same names. The Parcel constructor and writeToParcel move them in a fixed
 * order. UpgradeProvider shows only the content, and the level is read through getLevel.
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
 * Tells the user their level went up; the receive listener stores the new level.
 */
@MessageTag(value = "HY:upgrade", flag = MessageTag.ISPERSISTED)
public class UpgradeMessage extends MessageContent {
    /**
     * Kept as the raw string from the JSON, and null when the key was missing.
     */
    private String level;
    private String content;

    public UpgradeMessage(String level, String content) {
        this.level = level;
        this.content = content;
    }

    /**
     * A missing key leaves that field null. Bad JSON leaves both fields null and only prints the
     * stack trace.
     */
    public UpgradeMessage(byte[] data) {
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            level = json.optString("level", null);
            content = json.optString("content", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads level then content; writeToParcel must keep that order or the two values swap.
     */
    private UpgradeMessage(Parcel in) {
        level = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
    }

    public String getLevel() {
        return level;
    }

    public String getContent() {
        return content;
    }

    /**
     * Null fields are dropped from the JSON by Android's org.json put, so they decode back as
     * null. It returns null only when the JSON or UTF-8 step fails.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("level", level);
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
        ParcelUtils.writeToParcel(dest, level);
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Creator<UpgradeMessage> CREATOR = new Creator<UpgradeMessage>() {
        @Override
        public UpgradeMessage createFromParcel(Parcel source) {
            return new UpgradeMessage(source);
        }

        @Override
        public UpgradeMessage[] newArray(int size) {
            return new UpgradeMessage[size];
        }
    };
}
