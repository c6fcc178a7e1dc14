/*
 * Draws the conversation-list row for conversations of type system, ignoring any name or portrait
 * the target has. newView inflates the shared row layout, and bindView fills it from the
 * UIConversation each time the row is bound. getTitle gives the same fixed title where the kit
 * needs it outside the row. getPortraitUri returns null while the row icon is set from a drawable.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.Date;

/**
 * Template for the system conversation in the conversation list: a fixed title and icon with the
 * latest notice and the unread count.
 */
@ConversationProviderTag(conversationType = "system", portraitPosition = 1)
public class SystemConversationTemplate implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // attachToRoot is false because the list adds the row to its parent itself.
        return LayoutInflater.from(context).inflate(R.layout.im_conversation_item, viewGroup, false);
    }

    /**
     * A conversation time of 0 or less leaves the time text empty instead of showing the epoch.
     * Any later time shows as month-day hour:minute.
     */
    @Override
    public void bindView(View view, int position, UIConversation conversation) {
        ((ImageView) view.findViewById(R.id.iv_header)).setImageResource(R.drawable.ic_system_message);
        ((TextView) view.findViewById(R.id.tv_name)).setText(R.string.title_system_message);
        ((TextView) view.findViewById(R.id.tv_content)).setText(conversation.getConversationContent());
        ((TextView) view.findViewById(R.id.tv_time)).setText(conversation.getUIConversationTime() > 0
                ? ImageCropper.formatDate(new Date(conversation.getUIConversationTime()), "MM-dd HH:mm") : "");
        TextView unreadView = (TextView) view.findViewById(R.id.tv_unread);
        int unread = conversation.getUnReadMessageCount();
        // The badge hides at zero or below but still gets its text set. A count of 5 shows "5",
        // and 150 is capped to "99+".
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }

    @Override
    public String getTitle(String targetId) {
        return ResourceUtils.getString(R.string.title_system_message);
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        return null;
    }
}
