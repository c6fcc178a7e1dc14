/*
 * Registers as the view for ZhengYouLingMessage, centred with no portrait; the bubble and the list
 * summary both show the content string.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows a received friend-collection token as a tip line.
 */
@ProviderTag(messageContent = ZhengYouLingMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class ZhengYouLingProvider extends TextNoticeProvider<ZhengYouLingMessage> {

    @Override
    protected String getText(ZhengYouLingMessage content) {
        return content.getContent();
    }
}
