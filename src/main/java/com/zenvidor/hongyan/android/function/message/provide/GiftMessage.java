/*
 * Packs a gift into ten fields that travel as UTF-8 JSON between devices, through encode and the
 * byte-array constructor, and as a Parcel inside the app, through writeToParcel, the private
 * Parcel constructor and CREATOR. The public constructor sets nine of them; svgaGiftUrl comes only
 * from the JSON, the Parcel or setSvgaGiftUrl. The ISCOUNTED flag makes the IM SDK store the gift
 * and count it as unread.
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
 * A gift sent in a private conversation: the card text, the gift picture and the honey (intimacy)
 * it is worth.
 */
@MessageTag(value = "HY:Present", flag = MessageTag.ISCOUNTED)
public class GiftMessage extends MessageContent {
    private String title;
    private String content;
    private String reward;
    /**
     * Icon id as decimal text; the conversation row keys its loaded gift picture by it.
     */
    private String iconID;
    private String giftId;
    /**
     * The gift count is kept as text and is never parsed here.
     */
    private String giftCount;
    private String giftUrl;
    /**
     * Decoded with optInt, so a missing or unparsable value gives 0.
     */
    private int honey;
    /**
     * Intimacy level reached with this gift.
     */
    private int qinmiLevel;
    /**
     * Not a constructor argument, so it stays null until setSvgaGiftUrl or decoding fills it.
     */
    private String svgaGiftUrl;

    public GiftMessage(String title, String content, String reward, String iconID, String giftId, String giftCount, String giftUrl, int honey, int qinmiLevel) {
        this.title = title;
        this.content = content;
        this.reward = reward;
        this.iconID = iconID;
        this.giftId = giftId;
        this.giftCount = giftCount;
        this.giftUrl = giftUrl;
        this.honey = honey;
        this.qinmiLevel = qinmiLevel;
    }

    public GiftMessage(byte[] data) {
        super(data);
        try {
            // Malformed JSON throws here, before any field is set, so every string stays null and
            // both ints stay 0.
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            title = json.optString("title", null);
            content = json.optString("content", null);
            reward = json.optString("reward", null);
            // Android's optString turns a numeric iconID such as 12 into the text "12".
            iconID = json.optString("iconID", null);
            giftId = json.optString("giftId", null);
            giftCount = json.optString("giftCount", null);
            giftUrl = json.optString("giftUrl", null);
            honey = json.optInt("honey");
            qinmiLevel = json.optInt("qinmiLevel");
            svgaGiftUrl = json.optString("svgaGiftUrl", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads ten values in the order writeToParcel writes them, with ints at the honey and
     * qinmiLevel positions; a mismatch in order or type misaligns every later field.
     */
    private GiftMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
        reward = ParcelUtils.readFromParcel(in);
        iconID = ParcelUtils.readFromParcel(in);
        giftId = ParcelUtils.readFromParcel(in);
        giftCount = ParcelUtils.readFromParcel(in);
        giftUrl = ParcelUtils.readFromParcel(in);
        honey = ParcelUtils.readIntFromParcel(in);
        qinmiLevel = ParcelUtils.readIntFromParcel(in);
        svgaGiftUrl = ParcelUtils.readFromParcel(in);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getReward() {
        return reward;
    }

    public String getIconID() {
        return iconID;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public int getHoney() {
        return honey;
    }

    /**
     * Call this before encode so that the value goes into both the JSON and the Parcel.
     */
    public void setSvgaGiftUrl(String svgaGiftUrl) {
        this.svgaGiftUrl = svgaGiftUrl;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("content", content);
            json.put("reward", reward);
            json.put("iconID", iconID);
            json.put("giftId", giftId);
            json.put("giftCount", giftCount);
            json.put("giftUrl", giftUrl);
            json.put("honey", honey);
            json.put("qinmiLevel", qinmiLevel);
            // A null svgaGiftUrl, as left by the public constructor, is dropped from the JSON by
            // Android's JSONObject and decodes back as null.
            json.put("svgaGiftUrl", svgaGiftUrl);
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
        ParcelUtils.writeToParcel(dest, reward);
        ParcelUtils.writeToParcel(dest, iconID);
        ParcelUtils.writeToParcel(dest, giftId);
        ParcelUtils.writeToParcel(dest, giftCount);
        ParcelUtils.writeToParcel(dest, giftUrl);
        ParcelUtils.writeToParcel(dest, honey);
        ParcelUtils.writeToParcel(dest, qinmiLevel);
        ParcelUtils.writeToParcel(dest, svgaGiftUrl);
    }

    public static final Creator<GiftMessage> CREATOR = new Creator<GiftMessage>() {
        @Override
        public GiftMessage createFromParcel(Parcel source) {
            return new GiftMessage(source);
        }

        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };
}
