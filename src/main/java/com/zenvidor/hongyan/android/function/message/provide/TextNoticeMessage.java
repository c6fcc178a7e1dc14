package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the notice messages whose whole payload is one line of text, sent as {"content":...} in
 * UTF-8 JSON. Each subclass carries its own MessageTag and CREATOR.
 */
public abstract class TextNoticeMessage extends MessageContent {
    private String content;

    protected TextNoticeMessage(String content) {
        this.content = content;
    }

    /**
     * A missing key or unparsable data leaves the content null.
     */
    protected TextNoticeMessage(byte[] data) {
        super(data);
        try {
            content = new JSONObject(new String(data, "UTF-8")).optString("content", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    protected TextNoticeMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
    }
}
