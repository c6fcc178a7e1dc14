/*
 * Carries one call gift as RongCloud message content with the tag "HY:callGift", flagged to be
 * persisted. The private Body holds the fields, and Gson turns it into and out of UTF-8 JSON.
 * encode() produces the bytes and the byte[] constructor parses them back. The Parcel path writes
 * and reads those same bytes, so every route goes through one JSON form.
 */
package com.zenvidor.hongyan.android.function.voip.message;

import android.os.Parcel;

import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.google.gson.Gson;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

/**
 * A gift sent during a 1v1 call, shown by the call page's gift animations: who sent it (uid,
 * nickname, header, level, svip, u_ext), which gift (gift_id, largeGiftImage), how many (num)
 * and its combo count (lian_num). The JSON fields carry these names.
 */
@MessageTag(value = "HY:callGift", flag = MessageTag.ISPERSISTED)
public class VoipGiftMessage extends MessageContent {

    /** The JSON body. */
    private static class Body {
        /**
         * Gson takes the JSON keys from these field names, so renaming a field changes the wire
         * format.
         */
        int uid;
        String nickname;
        String header;
        int level;
        boolean svip;
        /**
         * The public constructor never sets u_ext, so it stays null on messages built locally.
         * Default Gson leaves null fields out of the JSON, so those messages carry no u_ext.
         */
        ExtInfo u_ext;
        int gift_id;
        String largeGiftImage;
        int num;
        int lian_num;
    }

    private Body body;

    public VoipGiftMessage(int uid, String nickname, String header, int level, boolean svip,
                           int giftId, String largeGiftImage, int num, int lianNum) {
        // Outgoing messages are built here without any bytes; the super(data) route is only for
        // decoding received messages.
        body = new Body();
        body.uid = uid;
        body.nickname = nickname;
        body.header = header;
        body.level = level;
        body.svip = svip;
        body.gift_id = giftId;
        body.largeGiftImage = largeGiftImage;
        body.num = num;
        body.lian_num = lianNum;
    }

    public VoipGiftMessage(byte[] data) {
        super(data);
        // Gson may throw a JsonSyntaxException (a RuntimeException) or return null on bad input.
        // In either case body falls back to an empty Body, so the getters never hit a null body
        // and return zeros or nulls.
        Body parsed = null;
        try {
            parsed = new Gson().fromJson(new String(data, StandardCharsets.UTF_8), Body.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        body = parsed != null ? parsed : new Body();
    }

    private VoipGiftMessage(Parcel in) {
        // Reads the bytes written by writeToParcel, so a parcelled message is decoded exactly like
        // one received over the wire.
        this(in.createByteArray());
    }

    @Override
    public byte[] encode() {
        return new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    public int getUid() {
        return body.uid;
    }

    public String getNickname() {
        return body.nickname;
    }

    public String getHeader() {
        return body.header;
    }

    public int getLevel() {
        return body.level;
    }

    public boolean isSvip() {
        return body.svip;
    }

    public ExtInfo getU_ext() {
        return body.u_ext;
    }

    public int getGift_id() {
        return body.gift_id;
    }

    public String getLargeGiftImage() {
        return body.largeGiftImage;
    }

    public int getNum() {
        return body.num;
    }

    public int getLian_num() {
        return body.lian_num;
    }

    @Override
    public int describeContents() {
        // The message holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<VoipGiftMessage> CREATOR = new Creator<VoipGiftMessage>() {
        @Override
        public VoipGiftMessage createFromParcel(Parcel source) {
            return new VoipGiftMessage(source);
        }

        @Override
        public VoipGiftMessage[] newArray(int size) {
            return new VoipGiftMessage[size];
        }
    };
}
