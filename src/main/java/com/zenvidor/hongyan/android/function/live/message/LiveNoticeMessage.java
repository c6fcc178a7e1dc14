package com.zenvidor.hongyan.android.function.live.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

/**
 * Base of the live-room notices the IM client registers. The app has no live room screen, so
 * each notice only keeps its JSON body as received.
 */
public abstract class LiveNoticeMessage extends MessageContent {
    private final String json;

    protected LiveNoticeMessage(byte[] data) {
        super(data);
        json = data != null ? new String(data, StandardCharsets.UTF_8) : "{}";
    }

    @Override
    public byte[] encode() {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
