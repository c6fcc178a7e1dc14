/*
 * Renders a one-to-one call invitation: getText builds the bubble text from title and content, and
 * getContentSummary picks the conversation-list line from callType.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.text.Spannable;
import android.text.SpannableString;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

import io.rong.imkit.model.ProviderTag;

/**
 * Shows a host's one-to-one call invitation as its title and text; the summary names the call type
 * as CallInvitationProvider does.
 */
@ProviderTag(messageContent = BeautyCallInvitationMessage.class, showProgress = false)
public class BeautyCallInvitationProvider extends TextNoticeProvider<BeautyCallInvitationMessage> {

    @Override
    protected String getText(BeautyCallInvitationMessage content) {
        // Joins the two with a newline only when both exist: title "Call me" with content null
        // gives "Call me"; both null give null.
        if (content.getTitle() == null) {
            return content.getContent();
        }
        return content.getContent() == null ? content.getTitle() : content.getTitle() + "\n" + content.getContent();
    }

    @Override
    public Spannable getContentSummary(BeautyCallInvitationMessage content) {
        if (content.getCallType() == 0) {
            return new SpannableString(ResourceUtils.getString(R.string.str_receive_voice_call));
        } else if (content.getCallType() == 1) {
            return new SpannableString(ResourceUtils.getString(R.string.str_receive_video_call));
        }
        // Any other callType, such as 2, falls back to the generic invitation summary.
        return new SpannableString(ResourceUtils.getString(R.string.str_call_invitation_summary));
    }
}
