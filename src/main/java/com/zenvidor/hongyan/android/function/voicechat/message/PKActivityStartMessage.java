/*
 * Carries a cleanMicro flag and two ids, blueID and redID. encode sends them as a UTF-8 JSON body
 * and the byte[] constructor reads them back. writeToParcel and the Parcel constructor, called by
 * CREATOR, move the same three ints through an Android Parcel. JSON keys and parcel order must
 * stay matched on each side.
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
 * A PK between blueID and redID started; cleanMicro 1 clears the seats first.
 */
@MessageTag(value = "HY:PKActivityStart", flag = MessageTag.NONE)
public class PKActivityStartMessage extends MessageContent {
    private int cleanMicro;
    private int blueID;
    private int redID;

    public PKActivityStartMessage(int cleanMicro, int blueID, int redID) {
        this.cleanMicro = cleanMicro;
        this.blueID = blueID;
        this.redID = redID;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public PKActivityStartMessage(byte[] data) {
        super(data);
        try {
            // All three fields are set only after the body parses, so a failure leaves them all 0;
            // a body {"blueID":11,"redID":12} gives cleanMicro 0, blueID 11, redID 12.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            cleanMicro = jsonObj.optInt("cleanMicro");
            blueID = jsonObj.optInt("blueID");
            redID = jsonObj.optInt("redID");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The keys must match the byte[] constructor's; (1, 11, 12) encodes as cleanMicro 1,
            // blueID 11, redID 12.
            jsonObj.put("cleanMicro", cleanMicro);
            jsonObj.put("blueID", blueID);
            jsonObj.put("redID", redID);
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

    public int getCleanMicro() {
        return cleanMicro;
    }

    public int getBlueID() {
        return blueID;
    }

    public int getRedID() {
        return redID;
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
        ParcelUtils.writeToParcel(parcel, cleanMicro);
        ParcelUtils.writeToParcel(parcel, blueID);
        ParcelUtils.writeToParcel(parcel, redID);
    }

    public PKActivityStartMessage(Parcel parcel) {
        // Three ints are read in the order written; swapping the blueID and redID reads would swap
        // the two sides with no error.
        cleanMicro = ParcelUtils.readIntFromParcel(parcel);
        blueID = ParcelUtils.readIntFromParcel(parcel);
        redID = ParcelUtils.readIntFromParcel(parcel);
    }

    public static final Creator<PKActivityStartMessage> CREATOR = new Creator<PKActivityStartMessage>() {

        @Override
        public PKActivityStartMessage createFromParcel(Parcel source) {
            return new PKActivityStartMessage(source);
        }

        @Override
        public PKActivityStartMessage[] newArray(int size) {
            return new PKActivityStartMessage[size];
        }
    };
}
