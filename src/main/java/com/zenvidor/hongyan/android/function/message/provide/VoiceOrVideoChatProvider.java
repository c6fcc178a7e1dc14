/*
 * Reuses the text-notice bubble for chat requests; this tag keeps the default portrait and
 * alignment. The summary is a fixed string chosen by call type rather than the message text.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.text.Spannable;
import android.text.SpannableString;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows a voice or video chat request as its text; the summary names the call type.
 */
@ProviderTag(messageContent = VoiceOrVideoChatMessage.class, showProgress = false)
public class VoiceOrVideoChatProvider extends TextNoticeProvider<VoiceOrVideoChatMessage> {

    @Override
    protected String getText(VoiceOrVideoChatMessage content) {
        return content.getContent();
    }

    /**
     * Only callType 1 gives the video string; 0 or any other value gives the voice string.
     */
    @Override
    public Spannable getContentSummary(VoiceOrVideoChatMessage content) {
        return new SpannableString(ResourceUtils.getString(content.getCallType() == 1
                ? R.string.str_receive_video_call : R.string.str_receive_voice_call));
    }
}
