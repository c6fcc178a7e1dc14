/*
 * Wraps a single user id. It crosses the network as a one-key UTF-8 JSON body through encode and
 * the byte[] constructor. It crosses processes in an Android Parcel through writeToParcel, the
 * Parcel constructor and CREATOR.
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
 * User userID was locked out of the room.
 */
@MessageTag(value = "HY:PadLock", flag = MessageTag.NONE)
public class PadLockMessage extends MessageContent {
    private int userID;

    public PadLockMessage(int userID) {
        this.userID = userID;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public PadLockMessage(byte[] data) {
        super(data);
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            // A body that fails to parse leaves userID at 0; {"userID":"20"} still gives 20,
            // because Android's optInt converts numeric strings.
            userID = jsonObj.optInt("userID");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The key userID must match the one read in the byte[] constructor; user 20 encodes as
            // an object whose only key userID is 20.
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
        // The whole parcel layout is this one int, which the Parcel constructor reads back.
        ParcelUtils.writeToParcel(parcel, userID);
    }

    public PadLockMessage(Parcel parcel) {
        userID = ParcelUtils.readIntFromParcel(parcel);
    }

    /**
     * Android finds this creator by the exact field name CREATOR; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<PadLockMessage> CREATOR = new Creator<PadLockMessage>() {

        @Override
        public PadLockMessage createFromParcel(Parcel source) {
            return new PadLockMessage(source);
        }

        @Override
        public PadLockMessage[] newArray(int size) {
            return new PadLockMessage[size];
        }
    };
}
