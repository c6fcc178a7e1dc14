/*
 * Packs a seat id and a user id into one message that moves two ways. As a JSON body, encode
 * writes the pair and the byte[] constructor parses it under the keys microID and userID. Through
 * Android Parcels, writeToParcel and the Parcel constructor write and read the same two ints in
 * the same order. The getters expose the values once either path has filled them.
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
 * User userID was taken off seat microID.
 */
@MessageTag(value = "HY:DownMicroNotify", flag = MessageTag.NONE)
public class DownMicroNotifyMessage extends MessageContent {
    private int microID;
    private int userID;

    public DownMicroNotifyMessage(int microID, int userID) {
        this.microID = microID;
        this.userID = userID;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public DownMicroNotifyMessage(byte[] data) {
        super(data);
        try {
            // Fields are set only after the whole body parses, so a bad body leaves both at 0
            // instead of leaving one set and one not; a body {"microID":3} gives microID 3 and
            // userID 0.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            microID = jsonObj.optInt("microID");
            userID = jsonObj.optInt("userID");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // These keys must match the ones read in the byte[] constructor; a message built as
            // (3, 1001) encodes to an object with microID 3 and userID 1001.
            jsonObj.put("microID", microID);
            jsonObj.put("userID", userID);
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

    public int getMicroID() {
        return microID;
    }

    public int getUserID() {
        return userID;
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
        ParcelUtils.writeToParcel(parcel, microID);
        ParcelUtils.writeToParcel(parcel, userID);
    }

    public DownMicroNotifyMessage(Parcel parcel) {
        // Both slots are ints, so reading them in a different order than writeToParcel would swap
        // the values without any error.
        microID = ParcelUtils.readIntFromParcel(parcel);
        userID = ParcelUtils.readIntFromParcel(parcel);
    }

    public static final Creator<DownMicroNotifyMessage> CREATOR = new Creator<DownMicroNotifyMessage>() {

        @Override
        public DownMicroNotifyMessage createFromParcel(Parcel source) {
            return new DownMicroNotifyMessage(source);
        }

        @Override
        public DownMicroNotifyMessage[] newArray(int size) {
            return new DownMicroNotifyMessage[size];
        }
    };
}
