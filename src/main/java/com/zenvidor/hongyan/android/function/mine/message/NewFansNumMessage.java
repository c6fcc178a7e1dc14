/*
 * Carries a count of unread new fans as an instant-messaging message content, registered under the
 * tag "HY:newFansAdded" with flag NONE. The count travels in two ways. Over the wire it goes as
 * UTF-8 JSON {"count": n}, through encode and the byte-array constructor. Between components it
 * goes in a Parcel, through writeToParcel, CREATOR and the Parcel constructor, which must read
 * fields in the order they were written.
 */
package com.zenvidor.hongyan.android.function.mine.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 未读粉丝个数的消息
 */
@MessageTag(value = "HY:newFansAdded", flag = MessageTag.NONE)
public class NewFansNumMessage extends MessageContent {
    private int count;

    public NewFansNumMessage(int count) {
        this.count = count;
    }

    @Override
    public byte[] encode() {
        // Serializes only the count, so a user object read by the byte constructor is not written
        // back out; on any failure it prints the stack trace and returns null.
        JSONObject json = new JSONObject();
        try {
            json.put("count", count);
            return json.toString().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Count is written before user info, and the Parcel constructor reads them in this same
        // order, so both must change together.
        ParcelUtils.writeToParcel(dest, count);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Parcelable.Creator<NewFansNumMessage> CREATOR = new Creator<NewFansNumMessage>() {

        @Override
        public NewFansNumMessage createFromParcel(Parcel source) {
            return new NewFansNumMessage(source);
        }

        @Override
        public NewFansNumMessage[] newArray(int size) {
            return new NewFansNumMessage[size];
        }

    };

    /**
     * Decodes the JSON form, e.g. {"count":3} gives count 3 and no user info.
     */
    public NewFansNumMessage(byte[] data) {
        String jasonString = null;
        try {
            jasonString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }
        try {
            JSONObject json = new JSONObject(jasonString);
            // getInt throws when "count" is missing or not numeric; the catch then leaves count at
            // its default 0 and skips the user object.
            setCount(json.getInt("count"));

            // The user key is optional; when present it is turned into UserInfo by the inherited
            // helper.
            if (json.has("user")) {
                setUserInfo(parseJsonToUserInfo(json.getJSONObject("user")));
            }

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    public NewFansNumMessage(Parcel in) {
        setCount(ParcelUtils.readIntFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

}
