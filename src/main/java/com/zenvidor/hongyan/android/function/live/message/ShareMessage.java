package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;

/**
 * Live room notice: a user shared the room.
 */
@MessageTag(value = "HY:live_share", flag = MessageTag.NONE)
public class ShareMessage extends LiveNoticeMessage {
    public ShareMessage(byte[] data) {
        super(data);
    }
}
