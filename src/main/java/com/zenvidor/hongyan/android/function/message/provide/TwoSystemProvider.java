/*
 * Renders a multi-item news message as a vertical stack of title lines inside one item view.
 * bindView rebuilds that stack from the message on every bind. Each line's click listener captures
 * its own item and opens that item's url in the in-app web view. The list summary uses the first
 * item's title, or an empty string when there is none.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows each news item of the message as one title line; tapping a line opens that item's url.
 * The summary is the first title.
 */
@ProviderTag(messageContent = TwoSystemMessage.class, showPortrait = false, showProgress = false)
public class TwoSystemProvider extends IContainerItemProvider.MessageProvider<TwoSystemMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.im_system_news_item, viewGroup, false);
    }

    @Override
    public void bindView(View view, int position, TwoSystemMessage content, UIMessage message) {
        LinearLayout newsLayout = (LinearLayout) view.findViewById(R.id.ll_news);
        // Item views are reused across messages, so the lines from the previous message must be
        // cleared before adding this one's.
        newsLayout.removeAllViews();
        for (final TwoSystemMessage.News news : content.getNews()) {
            // Inflates without attaching so the layout params come from newsLayout, and addView
            // then attaches each line once.
            TextView titleView = (TextView) LayoutInflater.from(view.getContext())
                    .inflate(R.layout.im_system_news_line, newsLayout, false);
            titleView.setText(news.getTitle());
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items with a null or empty url still show their title, but a tap does
                    // nothing.
                    if (!TextUtils.isEmpty(news.getUrl())) {
                        WebviewActivity.openUrl(v.getContext(), news.getUrl());
                    }
                }
            });
            newsLayout.addView(titleView);
        }
    }

    @Override
    public Spannable getContentSummary(TwoSystemMessage content) {
        // An empty list or a null first title both give an empty summary.
        String title = content.getNews().isEmpty() ? null : content.getNews().get(0).getTitle();
        return new SpannableString(title == null ? "" : title);
    }

    @Override
    public void onItemClick(View view, int position, TwoSystemMessage content, UIMessage message) {
    }
}
