/*
 * Announces an upcoming red envelope under the HY:RedEnvelopePrepare tag. It holds the envelope
 * id, a start and end time, a header string, the giver's name, and the room's name and id. encode
 * writes all seven fields as one UTF-8 JSON object, and the byte[] constructor reads them back by
 * the same keys. writeToParcel and the Parcel constructor copy them in declaration order for
 * CREATOR. The no-argument constructor leaves ints at 0 and strings null, so fields are filled
 * through setters before encoding.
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

@MessageTag(value = "HY:RedEnvelopePrepare",
        flag = MessageTag.NONE)
public class RedEnvelopePrepareMessage extends MessageContent {
    /**
     * startTime and endTime are plain ints that pass through unchanged; no unit or conversion is
     * applied here.
     */
    private int startTime;
    private int endTime;
    private String header;
    private String giverName;
    private String roomName;
    private int roomID;
    private int redEnvelopeID;

    public RedEnvelopePrepareMessage() {

    }

    /**
     * Fields are set in key order, and only redEnvelopeID uses getInt, which throws when the key
     * is missing or not numeric. In that case the catch ends parsing with the six earlier fields
     * already set and redEnvelopeID left at 0. For example, {"startTime":5,"roomID":9} gives
     * startTime 5, endTime 0, roomID 9, empty strings for header and names, and id 0.
     */
    public RedEnvelopePrepareMessage(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setStartTime(jsonObj.optInt("startTime"));
            setEndTime(jsonObj.optInt("endTime"));
            setHeader(jsonObj.optString("header"));
            setGiverName(jsonObj.optString("giverName"));
            setRoomName(jsonObj.optString("roomName"));
            setRoomID(jsonObj.optInt("roomID"));
            setRedEnvelopeID(jsonObj.getInt("redEnvelopeID"));
        } catch (JSONException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("startTime", startTime);
            jsonObj.put("endTime", endTime);
            // A null header, giverName or roomName is dropped from the JSON by put, and reads back
            // as an empty string.
            jsonObj.put("header", header);
            jsonObj.put("giverName", giverName);
            jsonObj.put("roomName", roomName);
            jsonObj.put("roomID", roomID);
            jsonObj.put("redEnvelopeID", redEnvelopeID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when UTF-8 encoding throws.
        return null;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getGiverName() {
        return giverName;
    }

    public String getHeader() {
        return header;
    }

    public int getRedEnvelopeID() {
        return redEnvelopeID;
    }

    public int getRoomID() {
        return roomID;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setGiverName(String giverName) {
        this.giverName = giverName;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setRedEnvelopeID(int redEnvelopeID) {
        this.redEnvelopeID = redEnvelopeID;
    }

    public void setRoomID(int roomID) {
        this.roomID = roomID;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "RedEnvelopePrepareMessage{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", header='" + header + '\'' +
                ", giverName='" + giverName + '\'' +
                ", roomName='" + roomName + '\'' +
                ", roomID=" + roomID +
                ", redEnvelopeID=" + redEnvelopeID +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is startTime, endTime, header, giverName, roomName, roomID, redEnvelopeID. The
     * Parcel constructor reads in the same order, so a new field must be added to both at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, getStartTime());
        ParcelUtils.writeToParcel(parcel, getEndTime());
        ParcelUtils.writeToParcel(parcel, getHeader());
        ParcelUtils.writeToParcel(parcel, getGiverName());
        ParcelUtils.writeToParcel(parcel, getRoomName());
        ParcelUtils.writeToParcel(parcel, getRoomID());
        ParcelUtils.writeToParcel(parcel, getRedEnvelopeID());
    }

    public static final Parcelable.Creator<RedEnvelopePrepareMessage> CREATOR = new Creator<RedEnvelopePrepareMessage>() {

        @Override
        public RedEnvelopePrepareMessage createFromParcel(Parcel source) {
            return new RedEnvelopePrepareMessage(source);
        }

        @Override
        public RedEnvelopePrepareMessage[] newArray(int size) {
            return new RedEnvelopePrepareMessage[size];
        }
    };

    /**
     * Counterpart to writeToParcel, where ints and strings alternate as written; a swapped read
     * would assign values to the wrong fields.
     */
    public RedEnvelopePrepareMessage(Parcel parcel) {
        setStartTime(ParcelUtils.readIntFromParcel(parcel));
        setEndTime(ParcelUtils.readIntFromParcel(parcel));
        setHeader(ParcelUtils.readFromParcel(parcel));
        setGiverName(ParcelUtils.readFromParcel(parcel));
        setRoomName(ParcelUtils.readFromParcel(parcel));
        setRoomID(ParcelUtils.readIntFromParcel(parcel));
        setRedEnvelopeID(ParcelUtils.readIntFromParcel(parcel));
    }

}
