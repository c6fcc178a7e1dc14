// Stand-in for the IM SDK's conversation list adapter: each row shows the sender's name (the
// "portrait" click target) and the content view of the template registered for the content class
// (ProviderTag), received rows on the left, sent rows on the right, centred rows without a name.
// Clicks go to RongIM's ConversationBehaviorListener first, then to the template.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<Message> list) {
        messages.clear();
        for (Message message : list) {
            messages.add(UIMessage.obtain(message));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessage().getMessageId();
    }

    /**
     * Text for a content class that has no template: the built-in types, else its object name.
     */
    public static Spannable summaryOf(Message message) {
        MessageContent content = message.getContent();
        IContainerItemProvider.MessageProvider provider = content == null ? null
                : RongContext.getInstance().getMessageTemplate(content.getClass());
        if (provider != null) {
            @SuppressWarnings("unchecked")
            Spannable summary = provider.getContentSummary(content);
            return summary;
        }
        String text;
        if (content instanceof TextMessage) {
            text = ((TextMessage) content).getContent();
        } else if (content instanceof InformationNotificationMessage) {
            text = ((InformationNotificationMessage) content).getMessage();
        } else if (content instanceof ImageMessage) {
            text = "[Image]";
        } else if (content instanceof VoiceMessage) {
            text = "[Voice] " + ((VoiceMessage) content).getDuration() + "\"";
        } else {
            text = "[" + message.getObjectName() + "]";
        }
        return new SpannableString(text == null ? "" : text);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UIMessage uiMessage = messages.get(position);
        final Message message = uiMessage.getMessage();
        final MessageContent content = message.getContent();
        final IContainerItemProvider.MessageProvider provider = content == null ? null
                : RongContext.getInstance().getMessageTemplate(content.getClass());
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        boolean center = tag != null ? tag.centerInHorizontal() : content instanceof InformationNotificationMessage;
        boolean showPortrait = !center && (tag == null || tag.showPortrait());
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;

        // A new row is built on every call and convertView is never reused, unlike the SDK's
        // adapter, which recycles row views through its newView and bindView steps.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(center ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.END : Gravity.START);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        if (tag != null && tag.hide()) {
            return row;
        }

        if (showPortrait) {
            TextView nameView = new TextView(context);
            final UserInfo cached = RongContext.getInstance().getUserInfoFromCache(message.getSenderUserId());
            final UserInfo sender = cached != null ? cached : new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null);
            nameView.setText(sender.getName());
            nameView.setTextColor(Color.GRAY);
            nameView.setOnClickListener(v -> {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    listener.onUserPortraitClick(context, message.getConversationType(), sender);
                }
            });
            nameView.setOnLongClickListener(v -> {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null && listener.onUserPortraitLongClick(context, message.getConversationType(), sender);
            });
            row.addView(nameView);
        }

        final View contentView;
        if (provider != null) {
            contentView = provider.newView(context, row);
            provider.bindView(contentView, position, uiMessage);
        } else {
            TextView textView = new TextView(context);
            textView.setText(summaryOf(message));
            if (center) {
                textView.setTextColor(Color.GRAY);
            }
            contentView = textView;
        }
        contentView.setOnClickListener(v -> {
            RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
            if ((listener == null || !listener.onMessageClick(context, v, message)) && provider != null) {
                provider.onItemClick(v, position, content, uiMessage);
            }
        });
        contentView.setOnLongClickListener(v -> {
            RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
            if (listener != null && listener.onMessageLongClick(context, v, message)) {
                return true;
            }
            if (provider != null) {
                provider.onItemLongClick(v, position, content, uiMessage);
            }
            return true;
        });
        row.addView(contentView);
        return row;
    }
}
