/*
 * Shows a call gift as a centred tip line built from a format string and the sender's nickname.
 * The list summary is a fixed gift string that carries no nickname.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.text.Spannable;
import android.text.SpannableString;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voip.message.VoipGiftMessage;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows a gift sent during a call as a tip line naming the sender.
 */
@ProviderTag(messageContent = VoipGiftMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false)
public class VoipGiftProvider extends TextNoticeProvider<VoipGiftMessage> {

    /**
     * The nickname fills the format string's placeholder. What a null nickname prints depends on
     * ResourceUtils.
     */
    @Override
    protected String getText(VoipGiftMessage content) {
        return ResourceUtils.getFormattedString(R.string.str_voip_gift_message, content.getNickname());
    }

    /**
     * Overrides the base summary so the conversation list shows the generic gift text instead of
     * the full line.
     */
    @Override
    public Spannable getContentSummary(VoipGiftMessage content) {
        return new SpannableString(ResourceUtils.getString(R.string.str_gift_message));
    }
}
