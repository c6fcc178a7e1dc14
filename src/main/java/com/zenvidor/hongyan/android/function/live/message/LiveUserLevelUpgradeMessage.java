package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;

/**
 * Live room notice: a user's level went up.
 */
@MessageTag(value = "HY:live_user_level_up", flag = MessageTag.NONE)
public class LiveUserLevelUpgradeMessage extends LiveNoticeMessage {
    public LiveUserLevelUpgradeMessage(byte[] data) {
        super(data);
    }
}
