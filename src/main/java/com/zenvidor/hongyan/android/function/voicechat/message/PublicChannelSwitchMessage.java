/*
 * Carries the on/off state of the public channel as one int under the HY:PublicChannelSwitch tag.
 * The value travels two ways. encode and the byte[] constructor turn it into and out of a UTF-8
 * JSON object with the single key screenOn. writeToParcel and the Parcel constructor pass it
 * through a Parcel for CREATOR.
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
 * 公屏开关
 */
@MessageTag(value = "HY:PublicChannelSwitch",
        flag = MessageTag.NONE)
public class PublicChannelSwitchMessage extends MessageContent {

    /**
     * 公屏开关状态
     */
    private int screenOn;

    public PublicChannelSwitchMessage(int screenOn) {
        this.screenOn = screenOn;
    }

    /**
     * Decodes bytes produced by encode. If the text is not valid JSON, the exception is swallowed
     * and screenOn stays 0. A missing or non-numeric screenOn key also yields 0 through optInt.
     */
    public PublicChannelSwitchMessage(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setScreenOn(jsonObj.optInt("screenOn"));
        } catch (JSONException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("screenOn", screenOn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when UTF-8 encoding throws, so the caller gets null instead of a payload.
        return null;
    }

    public int getScreenOn() {
        return screenOn;
    }

    public void setScreenOn(int screenOn) {
        this.screenOn = screenOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, screenOn);
    }

    public static final Creator<PublicChannelSwitchMessage> CREATOR = new Creator<PublicChannelSwitchMessage>() {

        @Override
        public PublicChannelSwitchMessage createFromParcel(Parcel source) {
            return new PublicChannelSwitchMessage(source);
        }

        @Override
        public PublicChannelSwitchMessage[] newArray(int size) {
            return new PublicChannelSwitchMessage[size];
        }
    };

    /**
     * Reads the single int that writeToParcel writes, so the two must change together if fields
     * are added.
     */
    public PublicChannelSwitchMessage(Parcel parcel) {
        setScreenOn(ParcelUtils.readIntFromParcel(parcel));
    }

}
