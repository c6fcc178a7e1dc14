package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;

/**
 * Live room notice: a user left the room.
 */
@MessageTag(value = "HY:live_quit", flag = MessageTag.NONE)
public class QuitMessage extends LiveNoticeMessage {
    public QuitMessage(byte[] data) {
        super(data);
    }
}
