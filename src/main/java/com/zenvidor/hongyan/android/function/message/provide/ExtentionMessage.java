package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension (control) message: {"type":n,"msgInfo":{...}}, where type says what msgInfo holds
 * (see ExtentionValue), e.g. 3 someone viewed the user, 4 fake call, 9 wake-up or online notice.
 * It steers the app and is neither stored nor counted.
 */
@MessageTag(value = "HY:extention", flag = MessageTag.NONE)
public class ExtentionMessage extends MessageContent {
    private int type;
    /**
     * The msgInfo object as JSON text.
     */
    private String msgInfo;

    public ExtentionMessage(int type, String msgInfo) {
        this.type = type;
        this.msgInfo = msgInfo;
    }

    /**
     * msgInfo arrives as an object; a plain string value is kept as it is.
     */
    public ExtentionMessage(byte[] data) {
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            type = json.optInt("type");
            JSONObject info = json.optJSONObject("msgInfo");
            msgInfo = info != null ? info.toString() : json.optString("msgInfo", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private ExtentionMessage(Parcel in) {
        type = ParcelUtils.readIntFromParcel(in);
        msgInfo = ParcelUtils.readFromParcel(in);
    }

    public int getType() {
        return type;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            // An object is sent as one; anything else as a plain value.
            boolean isObject = msgInfo != null && msgInfo.trim().startsWith("{");
            json.put("msgInfo", isObject ? new JSONObject(msgInfo) : msgInfo);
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, msgInfo);
    }

    public static final Creator<ExtentionMessage> CREATOR = new Creator<ExtentionMessage>() {
        @Override
        public ExtentionMessage createFromParcel(Parcel source) {
            return new ExtentionMessage(source);
        }

        @Override
        public ExtentionMessage[] newArray(int size) {
            return new ExtentionMessage[size];
        }
    };
}
