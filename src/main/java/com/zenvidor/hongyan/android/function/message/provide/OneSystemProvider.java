/*
 * Renders a system news item: getText joins title and content for the bubble, and onItemClick
 * opens the url in WebviewActivity.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.text.TextUtils;
import android.view.View;

import com.zenvidor.hongyan.android.function.webview.WebviewActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;

/**
 * Shows a system news item as its title and text; a tap opens its url, when it has one.
 */
@ProviderTag(messageContent = OneSystemMessage.class, showPortrait = false, showProgress = false)
public class OneSystemProvider extends TextNoticeProvider<OneSystemMessage> {

    @Override
    protected String getText(OneSystemMessage content) {
        // Title "Notice" with content "Updated" gives "Notice\nUpdated"; with content null it
        // gives just "Notice"; with no title it gives only the content.
        if (content.getTitle() == null) {
            return content.getContent();
        }
        return content.getContent() == null ? content.getTitle() : content.getTitle() + "\n" + content.getContent();
    }

    @Override
    public void onItemClick(View view, int position, OneSystemMessage content, UIMessage message) {
        // TextUtils.isEmpty is true for both null and an empty string, so either one makes a tap
        // do nothing.
        if (!TextUtils.isEmpty(content.getUrl())) {
            WebviewActivity.openUrl(view.getContext(), content.getUrl());
        }
    }
}
