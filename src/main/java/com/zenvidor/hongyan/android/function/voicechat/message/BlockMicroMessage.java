/*
 * Carries a seat block change through the IM SDK in two forms. The wire form is JSON bytes,
 * written by encode and read by the byte[] constructor. The other is an Android Parcel, written by
 * writeToParcel and read through CREATOR by the Parcel constructor. Both forms hold only the two
 * ints, microID then block.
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
 * Seat microID was blocked (block 1) or unblocked (block 0) by the host.
 */
@MessageTag(value = "HY:BlockMicro", flag = MessageTag.NONE)
public class BlockMicroMessage extends MessageContent {
    private int microID;
    private int block;

    public BlockMicroMessage(int microID, int block) {
        this.microID = microID;
        this.block = block;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public BlockMicroMessage(byte[] data) {
        // The raw bytes go to the base class before the JSON is read.
        super(data);
        try {
            // Keys must match the names encode writes; e.g. {"microID":3,"block":1} gives seat 3
            // with block 1.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            microID = jsonObj.optInt("microID");
            block = jsonObj.optInt("block");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("microID", microID);
            jsonObj.put("block", block);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If UTF-8 encoding throws, the stack trace is printed and null is returned below.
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

    public int getBlock() {
        return block;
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
        ParcelUtils.writeToParcel(parcel, block);
    }

    public BlockMicroMessage(Parcel parcel) {
        // Reads must follow the write order; writing block first without changing these reads
        // would swap the two values.
        microID = ParcelUtils.readIntFromParcel(parcel);
        block = ParcelUtils.readIntFromParcel(parcel);
    }

    /**
     * Lets Android rebuild the message from a Parcel through the Parcel constructor; newArray only
     * creates an empty array of the requested size.
     */
    public static final Creator<BlockMicroMessage> CREATOR = new Creator<BlockMicroMessage>() {

        @Override
        public BlockMicroMessage createFromParcel(Parcel source) {
            return new BlockMicroMessage(source);
        }

        @Override
        public BlockMicroMessage[] newArray(int size) {
            return new BlockMicroMessage[size];
        }
    };
}
