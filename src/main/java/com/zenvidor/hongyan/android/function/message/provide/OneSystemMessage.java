/*
 * Holds a system news item as four strings that travel as UTF-8 JSON through encode and the
 * byte-array constructor, and as a Parcel through writeToParcel, the private Parcel constructor
 * and CREATOR. The ISCOUNTED flag makes the IM SDK store it and count it as unread.
 * OneSystemProvider reads title, content and url from it.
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
 * A system news item, shown in the system conversation; the url opens on tap.
 */
@MessageTag(value = "HY:onenews", flag = MessageTag.ISCOUNTED)
public class OneSystemMessage extends MessageContent {
    private String title;
    private String content;
    /**
     * Carried through JSON and the Parcel but, unlike the other three fields, it has no getter.
     */
    private String imgUrl;
    private String url;

    public OneSystemMessage(String title, String content, String imgUrl, String url) {
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
        this.url = url;
    }

    public OneSystemMessage(byte[] data) {
        super(data);
        try {
            // Malformed JSON throws here, leaving all four fields null.
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            title = json.optString("title", null);
            content = json.optString("content", null);
            imgUrl = json.optString("imgUrl", null);
            // A missing url stays null, and OneSystemProvider then skips opening a page on tap.
            url = json.optString("url", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads title, content, imgUrl and url in the order writeToParcel writes them; all four are
     * strings, so a swap would not fail, it would only put values in the wrong fields.
     */
    private OneSystemMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
        imgUrl = ParcelUtils.readFromParcel(in);
        url = ParcelUtils.readFromParcel(in);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("content", content);
            json.put("imgUrl", imgUrl);
            // Android's JSONObject drops keys put with null, so a null url is omitted and decodes
            // back as null.
            json.put("url", url);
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
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, imgUrl);
        ParcelUtils.writeToParcel(dest, url);
    }

    public static final Creator<OneSystemMessage> CREATOR = new Creator<OneSystemMessage>() {
        @Override
        public OneSystemMessage createFromParcel(Parcel source) {
            return new OneSystemMessage(source);
        }

        @Override
        public OneSystemMessage[] newArray(int size) {
            return new OneSystemMessage[size];
        }
    };
}
