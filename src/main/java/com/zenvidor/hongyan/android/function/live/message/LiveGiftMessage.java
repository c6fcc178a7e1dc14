package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;

/**
 * Live room notice: a gift was sent in the room.
 */
@MessageTag(value = "HY:live_gift", flag = MessageTag.NONE)
public class LiveGiftMessage extends LiveNoticeMessage {
    public LiveGiftMessage(byte[] data) {
        super(data);
    }
}
