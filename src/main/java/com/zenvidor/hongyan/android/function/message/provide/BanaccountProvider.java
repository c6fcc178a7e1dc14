/*
 * Supplies the tip-line text for a ban notice by returning the message's content unchanged to the
 * shared TextNoticeProvider rendering.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows the account-ban notice as a tip line.
 */
@ProviderTag(messageContent = BanaccountMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class BanaccountProvider extends TextNoticeProvider<BanaccountMessage> {

    @Override
    protected String getText(BanaccountMessage content) {
        return content.getContent();
    }
}
