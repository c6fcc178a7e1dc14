package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows the user's level-up notice as a tip line.
 */
@ProviderTag(messageContent = UpgradeMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class UpgradeProvider extends TextNoticeProvider<UpgradeMessage> {

    @Override
    protected String getText(UpgradeMessage content) {
        return content.getContent();
    }
}
