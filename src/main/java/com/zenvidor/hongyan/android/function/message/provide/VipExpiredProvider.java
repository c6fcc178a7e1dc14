package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows the VIP expiry notice as a tip line.
 */
@ProviderTag(messageContent = VIPExpiredMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class VipExpiredProvider extends TextNoticeProvider<VIPExpiredMessage> {

    @Override
    protected String getText(VIPExpiredMessage content) {
        return content.getContent();
    }
}
