package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows the private-chat package expiry notice as a tip line.
 */
@ProviderTag(messageContent = TrueLoveMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class TrueLoveProvider extends TextNoticeProvider<TrueLoveMessage> {

    @Override
    protected String getText(TrueLoveMessage content) {
        return content.getContent();
    }
}
