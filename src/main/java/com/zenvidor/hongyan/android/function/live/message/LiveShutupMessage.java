package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;

/**
 * Live room notice: a user was muted in the room.
 */
@MessageTag(value = "HY:live_shutup", flag = MessageTag.NONE)
public class LiveShutupMessage extends LiveNoticeMessage {
    public LiveShutupMessage(byte[] data) {
        super(data);
    }
}
