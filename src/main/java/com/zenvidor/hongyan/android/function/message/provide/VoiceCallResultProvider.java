/*
 * Registers as the view for VoiceOrVideoCallResultMessage, centred with no portrait. Only the
 * content text is shown; the call type, result and duration are not used here.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows how a call ended as a tip line.
 */
@ProviderTag(messageContent = VoiceOrVideoCallResultMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class VoiceCallResultProvider extends TextNoticeProvider<VoiceOrVideoCallResultMessage> {

    @Override
    protected String getText(VoiceOrVideoCallResultMessage content) {
        return content.getContent();
    }
}
