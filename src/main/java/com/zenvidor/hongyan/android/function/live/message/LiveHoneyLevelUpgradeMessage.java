package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;

/**
 * Live room notice: the host's honey level went up.
 */
@MessageTag(value = "HY:live_honey_level_up", flag = MessageTag.NONE)
public class LiveHoneyLevelUpgradeMessage extends LiveNoticeMessage {
    public LiveHoneyLevelUpgradeMessage(byte[] data) {
        super(data);
    }
}
