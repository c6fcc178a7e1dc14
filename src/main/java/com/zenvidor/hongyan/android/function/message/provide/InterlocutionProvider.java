/*
 * Supplies the tip-line text for a question-and-answer card by returning the message's content
 * unchanged to the shared TextNoticeProvider rendering.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows a question-and-answer card as a tip line.
 */
@ProviderTag(messageContent = InterlocutionMessaage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class InterlocutionProvider extends TextNoticeProvider<InterlocutionMessaage> {

    @Override
    protected String getText(InterlocutionMessaage content) {
        return content.getContent();
    }
}
