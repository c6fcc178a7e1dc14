/*
 * Carries a gift event through the IM SDK as nine fields: sender ID, nickname, header and level,
 * target nickname and header, and gift name, count and gold. encode and the byte[] constructor
 * convert it to and from UTF-8 JSON under the same key names. writeToParcel and the Parcel
 * constructor copy it through an Android Parcel in one fixed order. RoomGiftListener shows it as a
 * banner and a screen line, RoomMvpListener polls on it, and RoomMessageController.toRoomBean
 * turns it into a gift line.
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
 * userID sent giftNum of giftName (giftGold coins in all) to targetNickName in the room.
 */
@MessageTag(value = "HY:ChatRoomGift", flag = MessageTag.NONE)
public class ChatRoomGiftMessage extends MessageContent {
    private int userID;
    private String nickName;
    private String header;
    private int level;
    private String targetNickName;
    private String targetHeader;
    private String giftName;
    private int giftNum;
    private int giftGold;

    /**
     * Values are stored as given; null strings are accepted and affect what encode writes.
     */
    public ChatRoomGiftMessage(int userID, String nickName, String header, int level, String targetNickName, String targetHeader, String giftName, int giftNum, int giftGold) {
        this.userID = userID;
        this.nickName = nickName;
        this.header = header;
        this.level = level;
        this.targetNickName = targetNickName;
        this.targetHeader = targetHeader;
        this.giftName = giftName;
        this.giftNum = giftNum;
        this.giftGold = giftGold;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public ChatRoomGiftMessage(byte[] data) {
        // The base class receives the raw bytes before the fields are parsed.
        super(data);
        try {
            // A body such as {"userID":7,"giftName":"rose","giftNum":3,"giftGold":30} fills those
            // four fields, and the five missing keys give 0 or "".
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            userID = jsonObj.optInt("userID");
            nickName = jsonObj.optString("nickName");
            header = jsonObj.optString("header");
            level = jsonObj.optInt("level");
            targetNickName = jsonObj.optString("targetNickName");
            targetHeader = jsonObj.optString("targetHeader");
            giftName = jsonObj.optString("giftName");
            giftNum = jsonObj.optInt("giftNum");
            giftGold = jsonObj.optInt("giftGold");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", userID);
            // On Android's org.json, putting a null value removes the key, so a null nickName is
            // left out of the JSON and reads back as "" through optString.
            jsonObj.put("nickName", nickName);
            jsonObj.put("header", header);
            jsonObj.put("level", level);
            jsonObj.put("targetNickName", targetNickName);
            jsonObj.put("targetHeader", targetHeader);
            jsonObj.put("giftName", giftName);
            jsonObj.put("giftNum", giftNum);
            jsonObj.put("giftGold", giftGold);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when UTF-8 encoding throws; the caller then gets null.
        return null;
    }

    public int getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeader() {
        return header;
    }

    public int getLevel() {
        return level;
    }

    public String getTargetNickName() {
        return targetNickName;
    }

    public String getTargetHeader() {
        return targetHeader;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public int getGiftGold() {
        return giftGold;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the parcel layout read back by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, userID);
        ParcelUtils.writeToParcel(parcel, nickName);
        ParcelUtils.writeToParcel(parcel, header);
        ParcelUtils.writeToParcel(parcel, level);
        ParcelUtils.writeToParcel(parcel, targetNickName);
        ParcelUtils.writeToParcel(parcel, targetHeader);
        ParcelUtils.writeToParcel(parcel, giftName);
        ParcelUtils.writeToParcel(parcel, giftNum);
        ParcelUtils.writeToParcel(parcel, giftGold);
    }

    public ChatRoomGiftMessage(Parcel parcel) {
        // Each read uses the same type as the write at that position: readIntFromParcel for the
        // four ints and readFromParcel for the five strings. Moving one write without its read
        // would shift every later field.
        userID = ParcelUtils.readIntFromParcel(parcel);
        nickName = ParcelUtils.readFromParcel(parcel);
        header = ParcelUtils.readFromParcel(parcel);
        level = ParcelUtils.readIntFromParcel(parcel);
        targetNickName = ParcelUtils.readFromParcel(parcel);
        targetHeader = ParcelUtils.readFromParcel(parcel);
        giftName = ParcelUtils.readFromParcel(parcel);
        giftNum = ParcelUtils.readIntFromParcel(parcel);
        giftGold = ParcelUtils.readIntFromParcel(parcel);
    }

    /**
     * Lets Android rebuild the message from a Parcel through the Parcel constructor; newArray
     * returns an empty array of the requested size.
     */
    public static final Creator<ChatRoomGiftMessage> CREATOR = new Creator<ChatRoomGiftMessage>() {

        @Override
        public ChatRoomGiftMessage createFromParcel(Parcel source) {
            return new ChatRoomGiftMessage(source);
        }

        @Override
        public ChatRoomGiftMessage[] newArray(int size) {
            return new ChatRoomGiftMessage[size];
        }
    };
}
