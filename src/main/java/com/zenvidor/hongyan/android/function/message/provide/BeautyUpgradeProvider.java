package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows a host's level-up notice as a tip line.
 */
@ProviderTag(messageContent = BeautyUpgradeMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class BeautyUpgradeProvider extends TextNoticeProvider<BeautyUpgradeMessage> {

    @Override
    protected String getText(BeautyUpgradeMessage content) {
        return content.getContent();
    }
}
