// Stand-in for the IM SDK's conversation list row model (io.rong.imkit.model.UIConversation).
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;

import io.rong.imlib.model.Conversation;

public class UIConversation {
    private final Conversation conversation;
    private String title;
    private Uri iconUri;
    private Spannable content;

    public UIConversation(Conversation conversation, String title, Uri iconUri, Spannable content) {
        this.conversation = conversation;
        this.title = title;
        this.iconUri = iconUri;
        this.content = content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return iconUri;
    }

    /** Summary of the latest message, as its template renders it. */
    public Spannable getConversationContent() {
        return content;
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public boolean isTop() {
        return conversation.isTop();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }
}
