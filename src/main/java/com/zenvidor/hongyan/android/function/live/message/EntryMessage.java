package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;

/**
 * Live room notice: a user entered the room.
 */
@MessageTag(value = "HY:live_entry", flag = MessageTag.NONE)
public class EntryMessage extends LiveNoticeMessage {
    public EntryMessage(byte[] data) {
        super(data);
    }
}
