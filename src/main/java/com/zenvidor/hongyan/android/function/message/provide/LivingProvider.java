/*
 * Supplies the tip-line text for a now-live notice by returning its content unchanged to the
 * shared TextNoticeProvider rendering.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows the now-live notice as a tip line.
 */
@ProviderTag(messageContent = LivingMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class LivingProvider extends TextNoticeProvider<LivingMessage> {

    @Override
    protected String getText(LivingMessage content) {
        return content.getContent();
    }
}
