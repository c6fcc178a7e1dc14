/*
 * Wraps one string. encode sends it as a UTF-8 JSON body under the key winner and the byte[]
 * constructor reads it back. writeToParcel and the Parcel constructor, reached via CREATOR, pass
 * it through Android Parcels. The string is carried as plain text; nothing here parses its
 * contents.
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
 * A PK ended; winner is the JSON of its MVPs, empty for a tie.
 */
@MessageTag(value = "HY:PKActivityEnd", flag = MessageTag.NONE)
public class PKActivityEndMessage extends MessageContent {
    private String winner;

    public PKActivityEndMessage(String winner) {
        this.winner = winner;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public PKActivityEndMessage(byte[] data) {
        super(data);
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            // optString turns a missing key into "", and turns a non-string value such as a nested
            // object into its JSON text, so getWinner returns text either way.
            winner = jsonObj.optString("winner");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The value is put as a string, so any JSON inside it is escaped into the body; a null
            // winner drops the key, and the receiver then reads "", the same as a tie.
            jsonObj.put("winner", winner);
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

    public String getWinner() {
        return winner;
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
        ParcelUtils.writeToParcel(parcel, winner);
    }

    public PKActivityEndMessage(Parcel parcel) {
        winner = ParcelUtils.readFromParcel(parcel);
    }

    public static final Creator<PKActivityEndMessage> CREATOR = new Creator<PKActivityEndMessage>() {

        @Override
        public PKActivityEndMessage createFromParcel(Parcel source) {
            return new PKActivityEndMessage(source);
        }

        @Override
        public PKActivityEndMessage[] newArray(int size) {
            return new PKActivityEndMessage[size];
        }
    };
}
