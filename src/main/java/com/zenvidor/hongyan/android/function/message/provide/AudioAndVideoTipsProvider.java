/*
 * Shows AudioAndVideoTipsMessage as a centred tip line with no portrait or progress, as its
 * ProviderTag sets.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows the after-call tip as a tip line.
 */
@ProviderTag(messageContent = AudioAndVideoTipsMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class AudioAndVideoTipsProvider extends TextNoticeProvider<AudioAndVideoTipsMessage> {

    @Override
    protected String getText(AudioAndVideoTipsMessage content) {
        // Only the content text is shown; the coin amount does not appear in the line.
        return content.getContent();
    }
}
