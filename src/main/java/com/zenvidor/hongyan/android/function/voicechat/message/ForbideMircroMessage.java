/*
 * Carries a seat id and a forbidden flag. They go out as a UTF-8 JSON body through encode and come
 * back through the byte[] constructor, or they pass through Android Parcels with writeToParcel,
 * the Parcel constructor and CREATOR. Each pair must use the same keys, or the same int order.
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
 * Seat microID was muted (forbidden 1) or unmuted (forbidden 0) by the host.
 */
@MessageTag(value = "HY:ForbideMircro", flag = MessageTag.NONE)
public class ForbideMircroMessage extends MessageContent {
    private int microID;
    private int forbidden;

    /**
     * Both values are stored as given, with no check of their range.
     */
    public ForbideMircroMessage(int microID, int forbidden) {
        this.microID = microID;
        this.forbidden = forbidden;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public ForbideMircroMessage(byte[] data) {
        super(data);
        try {
            // Parsing is all or nothing: on failure both fields stay 0, the same values a body
            // {"microID":0,"forbidden":0} would give, and a missing key alone also reads as 0.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            microID = jsonObj.optInt("microID");
            forbidden = jsonObj.optInt("forbidden");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("microID", microID);
            // The keys microID and forbidden are the contract with the byte[] constructor; seat 2
            // with forbidden 1 encodes as microID 2, forbidden 1.
            jsonObj.put("forbidden", forbidden);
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

    public int getForbidden() {
        return forbidden;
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
        ParcelUtils.writeToParcel(parcel, forbidden);
    }

    public ForbideMircroMessage(Parcel parcel) {
        // Reads the two ints back in the order writeToParcel wrote them; swapping these lines
        // would exchange seat and flag with no error.
        microID = ParcelUtils.readIntFromParcel(parcel);
        forbidden = ParcelUtils.readIntFromParcel(parcel);
    }

    public static final Creator<ForbideMircroMessage> CREATOR = new Creator<ForbideMircroMessage>() {

        @Override
        public ForbideMircroMessage createFromParcel(Parcel source) {
            return new ForbideMircroMessage(source);
        }

        @Override
        public ForbideMircroMessage[] newArray(int size) {
            return new ForbideMircroMessage[size];
        }
    };
}
