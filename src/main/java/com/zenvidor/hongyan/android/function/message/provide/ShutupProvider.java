/*
 * Registers as the view for ShutupMessage, centred with no portrait; the bubble and the list
 * summary both show the content string.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows the mute notice as a tip line.
 */
@ProviderTag(messageContent = ShutupMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class ShutupProvider extends TextNoticeProvider<ShutupMessage> {

    @Override
    protected String getText(ShutupMessage content) {
        return content.getContent();
    }
}
