/*
 * Holds a user id, a nickname and an isManager flag. encode turns them into a UTF-8 JSON body and
 * the byte[] constructor reads them back by key. writeToParcel and the Parcel constructor move
 * them through an Android Parcel in one fixed order, and CREATOR builds instances from that
 * Parcel. Keys and order must match on both sides of each pair.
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
 * userID was made a room manager (isManager 1) or no longer is (0).
 */
@MessageTag(value = "HY:ManagerChange", flag = MessageTag.NONE)
public class ManagerChange extends MessageContent {
    private int userID;
    private String nickName;
    private int isManager;

    public ManagerChange(int userID, String nickName, int isManager) {
        this.userID = userID;
        this.nickName = nickName;
        this.isManager = isManager;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public ManagerChange(byte[] data) {
        super(data);
        try {
            // On a parse failure no field is set, so userID and isManager stay 0 and nickName
            // stays null; a body without nickName gives "" instead.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            userID = jsonObj.optInt("userID");
            nickName = jsonObj.optString("nickName");
            isManager = jsonObj.optInt("isManager");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", userID);
            // Android's JSONObject removes the key when put receives null, so a null nickName is
            // absent from the body and reads back as "".
            jsonObj.put("nickName", nickName);
            jsonObj.put("isManager", isManager);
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

    public int getIsManager() {
        return isManager;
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
        // The layout is int, string, int; the Parcel constructor must use the string reader for
        // the second slot only.
        ParcelUtils.writeToParcel(parcel, nickName);
        ParcelUtils.writeToParcel(parcel, isManager);
    }

    public ManagerChange(Parcel parcel) {
        userID = ParcelUtils.readIntFromParcel(parcel);
        nickName = ParcelUtils.readFromParcel(parcel);
        isManager = ParcelUtils.readIntFromParcel(parcel);
    }

    /**
     * Android looks up this creator by the exact name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ManagerChange> CREATOR = new Creator<ManagerChange>() {

        @Override
        public ManagerChange createFromParcel(Parcel source) {
            return new ManagerChange(source);
        }

        @Override
        public ManagerChange[] newArray(int size) {
            return new ManagerChange[size];
        }
    };
}
