package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;

/**
 * Live room notice: a user was blacklisted from the room.
 */
@MessageTag(value = "HY:live_inblack", flag = MessageTag.NONE)
public class LiveInBlackMessage extends LiveNoticeMessage {
    public LiveInBlackMessage(byte[] data) {
        super(data);
    }
}
