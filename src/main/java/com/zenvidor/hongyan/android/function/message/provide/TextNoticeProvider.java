package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * Base of the templates that show a message as one line of text in a grey tip bubble; the same
 * text is the conversation list summary. Subclasses say which text and carry the ProviderTag.
 */
public abstract class TextNoticeProvider<T extends MessageContent> extends IContainerItemProvider.MessageProvider<T> {

    protected abstract String getText(T content);

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.im_notice_message_item, viewGroup, false);
    }

    @Override
    public void bindView(View view, int position, T content, UIMessage message) {
        ((TextView) view.findViewById(R.id.tv_notice)).setText(getText(content));
    }

    @Override
    public Spannable getContentSummary(T content) {
        String text = getText(content);
        return new SpannableString(text == null ? "" : text);
    }

    @Override
    public void onItemClick(View view, int position, T content, UIMessage message) {
    }
}
