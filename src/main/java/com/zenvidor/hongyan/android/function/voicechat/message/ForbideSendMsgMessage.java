/*
 * Carries a user id and a forbidden flag. They go out as a UTF-8 JSON body through encode and come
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
 * userID may not (forbidden 1) or may again (forbidden 0) post on the public screen.
 */
@MessageTag(value = "HY:ForbideSendMsg", flag = MessageTag.NONE)
public class ForbideSendMsgMessage extends MessageContent {
    private int userID;
    private int forbidden;

    /**
     * Both values are kept exactly as passed in; no range check is made.
     */
    public ForbideSendMsgMessage(int userID, int forbidden) {
        this.userID = userID;
        this.forbidden = forbidden;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public ForbideSendMsgMessage(byte[] data) {
        super(data);
        try {
            // Both fields are set only after the body parses, so a failure leaves userID and
            // forbidden at 0 together; a body {"userID":42} gives userID 42 and forbidden 0.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            userID = jsonObj.optInt("userID");
            forbidden = jsonObj.optInt("forbidden");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // These keys must match the byte[] constructor's; user 42 with forbidden 1 encodes as
            // userID 42, forbidden 1.
            jsonObj.put("userID", userID);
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

    public int getUserID() {
        return userID;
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
        ParcelUtils.writeToParcel(parcel, userID);
        ParcelUtils.writeToParcel(parcel, forbidden);
    }

    public ForbideSendMsgMessage(Parcel parcel) {
        // Reads the two ints in the order writeToParcel wrote them; swapping these lines would
        // exchange user and flag with no error.
        userID = ParcelUtils.readIntFromParcel(parcel);
        forbidden = ParcelUtils.readIntFromParcel(parcel);
    }

    public static final Creator<ForbideSendMsgMessage> CREATOR = new Creator<ForbideSendMsgMessage>() {

        @Override
        public ForbideSendMsgMessage createFromParcel(Parcel source) {
            return new ForbideSendMsgMessage(source);
        }

        @Override
        public ForbideSendMsgMessage[] newArray(int size) {
            return new ForbideSendMsgMessage[size];
        }
    };
}
