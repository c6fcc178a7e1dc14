/*
 * Holds a user id, nickname, level and role, and moves them two ways. As a UTF-8 JSON body, encode
 * writes them and the byte[] constructor reads them. Through Android Parcels, writeToParcel writes
 * them and the Parcel constructor, reached through CREATOR, reads them. The JSON keys must match
 * between encode and the byte[] constructor, and the field order must match between the two parcel
 * methods.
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
 * userID entered the room.
 */
@MessageTag(value = "HY:Entrance", flag = MessageTag.NONE)
public class EntranceMessage extends MessageContent {
    private int userID;
    private String nickName;
    private int level;
    private int role;

    public EntranceMessage(int userID, String nickName, int level, int role) {
        this.userID = userID;
        this.nickName = nickName;
        this.level = level;
        this.role = role;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public EntranceMessage(byte[] data) {
        super(data);
        try {
            // Fields are set only once the body has parsed, so a failed parse leaves all four at
            // their defaults together, with nickName null rather than ""; a body
            // {"userID":7,"nickName":"a"} gives level and role 0.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            userID = jsonObj.optInt("userID");
            nickName = jsonObj.optString("nickName");
            level = jsonObj.optInt("level");
            role = jsonObj.optInt("role");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", userID);
            // Android's JSONObject drops the key when put is given null, so a null nickName is
            // left out of the body and decodes back as "" rather than null.
            jsonObj.put("nickName", nickName);
            jsonObj.put("level", level);
            jsonObj.put("role", role);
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

    public int getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public int getLevel() {
        return level;
    }

    public int getRole() {
        return role;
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
        // The string sits second among ints, so the Parcel constructor must use the string reader
        // for exactly the second slot, keeping the order userID, nickName, level, role.
        ParcelUtils.writeToParcel(parcel, nickName);
        ParcelUtils.writeToParcel(parcel, level);
        ParcelUtils.writeToParcel(parcel, role);
    }

    public EntranceMessage(Parcel parcel) {
        userID = ParcelUtils.readIntFromParcel(parcel);
        nickName = ParcelUtils.readFromParcel(parcel);
        level = ParcelUtils.readIntFromParcel(parcel);
        role = ParcelUtils.readIntFromParcel(parcel);
    }

    public static final Creator<EntranceMessage> CREATOR = new Creator<EntranceMessage>() {

        @Override
        public EntranceMessage createFromParcel(Parcel source) {
            return new EntranceMessage(source);
        }

        @Override
        public EntranceMessage[] newArray(int size) {
            return new EntranceMessage[size];
        }
    };
}
