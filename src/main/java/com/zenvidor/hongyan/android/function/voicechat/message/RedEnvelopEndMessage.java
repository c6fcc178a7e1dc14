/*
 * Signals the end of a red envelope, identified by an int id, under the HY:RedEnvelopEnd tag.
 * encode sends the id out as a one-key UTF-8 JSON object, and the byte[] constructor reads it
 * back. writeToParcel and the Parcel constructor carry the same int for CREATOR.
 */
package com.zenvidor.hongyan.android.function.voicechat.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "HY:RedEnvelopEnd",
        flag = MessageTag.NONE)
public class RedEnvelopEndMessage extends MessageContent {
    private int redEnvelopeID;

    /**
     * Leaves redEnvelopeID at 0 until setRedEnvelopeID is called before encode.
     */
    public RedEnvelopEndMessage() {
    }

    /**
     * A payload that is not JSON, or that lacks redEnvelopeID, yields an id of 0. optInt falls
     * back to 0 and the parse error is ignored.
     */
    public RedEnvelopEndMessage(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setRedEnvelopeID(jsonObj.optInt("redEnvelopeID"));
        } catch (JSONException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("redEnvelopeID", getRedEnvelopeID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null is returned only when UTF-8 encoding throws.
        return null;
    }

    public int getRedEnvelopeID() {
        return redEnvelopeID;
    }

    public void setRedEnvelopeID(int redEnvelopeID) {
        this.redEnvelopeID = redEnvelopeID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, getRedEnvelopeID());
    }

    public static final Parcelable.Creator<RedEnvelopEndMessage> CREATOR = new Creator<RedEnvelopEndMessage>() {

        @Override
        public RedEnvelopEndMessage createFromParcel(Parcel source) {
            return new RedEnvelopEndMessage(source);
        }

        @Override
        public RedEnvelopEndMessage[] newArray(int size) {
            return new RedEnvelopEndMessage[size];
        }
    };

    /**
     * Reads exactly the one int that writeToParcel writes.
     */
    public RedEnvelopEndMessage(Parcel parcel) {
        setRedEnvelopeID(ParcelUtils.readIntFromParcel(parcel));
    }
}
