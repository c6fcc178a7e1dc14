package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Tells the user the account has been banned; the receive listener posts it, and every screen then logs out.
 */
@MessageTag(value = "HY:banaccount", flag = MessageTag.ISPERSISTED)
public class BanaccountMessage extends TextNoticeMessage {

    public BanaccountMessage(String content) {
        super(content);
    }

    public BanaccountMessage(byte[] data) {
        super(data);
    }

    private BanaccountMessage(Parcel in) {
        super(in);
    }

    public static final Creator<BanaccountMessage> CREATOR = new Creator<BanaccountMessage>() {
        @Override
        public BanaccountMessage createFromParcel(Parcel source) {
            return new BanaccountMessage(source);
        }

        @Override
        public BanaccountMessage[] newArray(int size) {
            return new BanaccountMessage[size];
        }
    };
}
