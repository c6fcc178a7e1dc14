/*
 * Builds a special text message for the public channel, tagged HY:ChatRoomSpecialTxtMsg, holding
 * display text, a link, a numeric type and a background value. The four int constants name the
 * values txtMsgType can carry, but no code here checks the value against them. encode and the
 * byte[] constructor map the four fields to and from a UTF-8 JSON object keyed by the field names.
 * writeToParcel and the Parcel constructor copy the same fields in a fixed order for CREATOR.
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
 * 公屏特殊文本消息
 */
@MessageTag(value = "HY:ChatRoomSpecialTxtMsg",
        flag = 1
)
public class PublicMessage extends MessageContent {

    /**
     * 类型家族徽章
     */
    public final static int FAMILY_BADGE = 0;
    /**
     * 类型彩蛋
     */
    public final static int EGG = 1;
    /**
     * 类型礼物
     */
    public final static int GIFT = 2;
    /**
     * 类型红包
     */
    public final static int RED_ENVELOP = 3;
    /**
     * 文本内容
     */
    private String msgContent;
    /**
     * 链接
     */
    private String url;
    /**
     * 类型
     */
    private int txtMsgType;
    /**
     * 文本背景
     */
    private String textBg;

    public PublicMessage(String msgContent, String url, int txtMsgType, String textBg) {
        this.msgContent = msgContent;
        this.url = url;
        this.txtMsgType = txtMsgType;
        this.textBg = textBg;
    }

    /**
     * optString returns an empty string, not null, for a missing key, and optInt returns 0 for a
     * missing txtMsgType, which equals FAMILY_BADGE. If the text is not valid JSON, the parse
     * error is ignored and every field stays null or 0.
     */
    public PublicMessage(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setMsgContent(jsonObj.optString("msgContent"));
            setUrl(jsonObj.optString("url"));
            setTxtMsgType(jsonObj.optInt("txtMsgType"));
            setTextBg(jsonObj.optString("textBg"));
        } catch (JSONException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key. So a null msgContent, url or
            // textBg is left out of the payload and reads back as an empty string on decode.
            jsonObj.put("msgContent", msgContent);
            jsonObj.put("url", url);
            jsonObj.put("txtMsgType", txtMsgType);
            jsonObj.put("textBg", textBg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getTextBg() {
        return textBg;
    }

    public int getTxtMsgType() {
        return txtMsgType;
    }

    public String getUrl() {
        return url;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setTextBg(String textBg) {
        this.textBg = textBg;
    }

    public void setTxtMsgType(int txtMsgType) {
        this.txtMsgType = txtMsgType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "PublicMessage{" +
                "msgContent='" + msgContent + '\'' +
                ", url='" + url + '\'' +
                ", txtMsgType=" + txtMsgType +
                ", textBg=" + textBg +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order msgContent, url, txtMsgType, textBg must match the reads in the Parcel
        // constructor, because Parcel values carry no names.
        ParcelUtils.writeToParcel(parcel, msgContent);
        ParcelUtils.writeToParcel(parcel, url);
        ParcelUtils.writeToParcel(parcel, txtMsgType);
        ParcelUtils.writeToParcel(parcel, textBg);
    }

    public static final Creator<PublicMessage> CREATOR = new Creator<PublicMessage>() {

        @Override
        public PublicMessage createFromParcel(Parcel source) {
            return new PublicMessage(source);
        }

        @Override
        public PublicMessage[] newArray(int size) {
            return new PublicMessage[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field; reading in any other order would assign values to the
     * wrong fields.
     */
    public PublicMessage(Parcel parcel) {
        setMsgContent(ParcelUtils.readFromParcel(parcel));
        setUrl(ParcelUtils.readFromParcel(parcel));
        setTxtMsgType(ParcelUtils.readIntFromParcel(parcel));
        setTextBg(ParcelUtils.readFromParcel(parcel));
    }

}
