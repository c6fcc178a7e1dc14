package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;

/**
 * Live room notice: a true-love (zhen'ai) badge was bought in the room.
 */
@MessageTag(value = "HY:live_zhenai", flag = MessageTag.NONE)
public class ZhenAiMessage extends LiveNoticeMessage {
    public ZhenAiMessage(byte[] data) {
        super(data);
    }
}
