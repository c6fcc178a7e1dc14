/*
 * Holds a family id, family name and level, and moves them two ways. encode writes them as a UTF-8
 * JSON body and the byte[] constructor reads them back. writeToParcel writes them to an Android
 * Parcel and the Parcel constructor, which CREATOR calls, reads them. The JSON keys and the parcel
 * field order must stay the same on the writing and reading side of each pair.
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
 * Family familyID's badge reached level.
 */
@MessageTag(value = "HY:FamilyBadgeUpgrade", flag = MessageTag.NONE)
public class FamilyBadgeUpgradeMessage extends MessageContent {
    private int familyID;
    private String familyName;
    private int level;

    public FamilyBadgeUpgradeMessage(int familyID, String familyName, int level) {
        this.familyID = familyID;
        this.familyName = familyName;
        this.level = level;
    }

    /**
     * Missing keys read as 0 or ""; a body that fails to parse leaves the defaults.
     */
    public FamilyBadgeUpgradeMessage(byte[] data) {
        super(data);
        try {
            // A parse failure skips all three assignments, leaving familyID and level 0 and
            // familyName null; a body that parses but lacks familyName gives "" instead.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            familyID = jsonObj.optInt("familyID");
            familyName = jsonObj.optString("familyName");
            level = jsonObj.optInt("level");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("familyID", familyID);
            // A null familyName makes Android's JSONObject drop the key, so the receiver reads ""
            // for it.
            jsonObj.put("familyName", familyName);
            jsonObj.put("level", level);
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

    public int getFamilyID() {
        return familyID;
    }

    public String getFamilyName() {
        return familyName;
    }

    public int getLevel() {
        return level;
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
        ParcelUtils.writeToParcel(parcel, familyID);
        // The layout is int, string, int; the Parcel constructor must read familyName with the
        // string reader in the middle slot, or the values from there on are misread.
        ParcelUtils.writeToParcel(parcel, familyName);
        ParcelUtils.writeToParcel(parcel, level);
    }

    public FamilyBadgeUpgradeMessage(Parcel parcel) {
        familyID = ParcelUtils.readIntFromParcel(parcel);
        familyName = ParcelUtils.readFromParcel(parcel);
        level = ParcelUtils.readIntFromParcel(parcel);
    }

    /**
     * Android finds this creator by the exact field name CREATOR; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<FamilyBadgeUpgradeMessage> CREATOR = new Creator<FamilyBadgeUpgradeMessage>() {

        @Override
        public FamilyBadgeUpgradeMessage createFromParcel(Parcel source) {
            return new FamilyBadgeUpgradeMessage(source);
        }

        @Override
        public FamilyBadgeUpgradeMessage[] newArray(int size) {
            return new FamilyBadgeUpgradeMessage[size];
        }
    };
}
