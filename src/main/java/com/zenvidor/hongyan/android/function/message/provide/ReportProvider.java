/*
 * Registers as the view for ReportMessage, centred with no portrait; the bubble and the list
 * summary both show the content string.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows a report result as a tip line.
 */
@ProviderTag(messageContent = ReportMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class ReportProvider extends TextNoticeProvider<ReportMessage> {

    @Override
    protected String getText(ReportMessage content) {
        return content.getContent();
    }
}
