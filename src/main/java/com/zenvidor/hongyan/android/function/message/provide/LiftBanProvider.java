/*
 * Supplies the tip-line text for a ban-lifted notice by returning its content unchanged to the
 * shared TextNoticeProvider rendering.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows the ban-lifted notice as a tip line.
 */
@ProviderTag(messageContent = LiftBanMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class LiftBanProvider extends TextNoticeProvider<LiftBanMessage> {

    @Override
    protected String getText(LiftBanMessage content) {
        return content.getContent();
    }
}
