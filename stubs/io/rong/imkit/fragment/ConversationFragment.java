// Stand-in for the IM SDK's conversation screen (io.rong.imkit.fragment.ConversationFragment): the
// stored messages of one conversation in a plain list (rendered through the registered templates)
// above the input bar. The conversation comes from setUri or the host activity's intent data,
// rong://{package}/conversation/{type}?targetId=..; older messages load a page at a time when the
// list is scrolled to its top, and the conversation's unread count is cleared while it is shown.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.MessageListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.ImStandInHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment {
    private static final int PAGE_SIZE = 20;

    protected MessageListView messageListView;
    protected RongExtension rongExtension;
    private MessageListAdapter adapter;
    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<Message> shown = new ArrayList<>();

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = uri != null ? uri : getActivity().getIntent().getData();
        if (data != null) {
            conversationType = Conversation.ConversationType.fromName(data.getLastPathSegment());
            targetId = data.getQueryParameter("targetId");
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        messageListView = new MessageListView(getActivity());
        adapter = new MessageListAdapter(getActivity());
        messageListView.setAdapter(adapter);
        messageListView.setOnLoadMoreListener(this::loadOlder);
        root.addView(messageListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rongExtension = new RongExtension(getActivity());
        rongExtension.setOnSendListener(this::sendText);
        root.addView(rongExtension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadLatest();
        RongContext.getInstance().getEventBus().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImStandInHub.clearUnread(conversationType, targetId);
    }

    /** Called after a message from this screen was sent. */
    protected void onMessageSent(MessageContent msgContent) {
    }

    /** Called after each page load with whether older messages remain. */
    protected void setHasMoreMessages(boolean has) {
        messageListView.setHasMoreLocalMessage(has);
    }

    private void sendText(String text) {
        final TextMessage content = TextMessage.obtain(text);
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), null, null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        onMessageSent(content);
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    private void loadLatest() {
        List<Message> page = ImStandInHub.getMessages(conversationType, targetId, -1, PAGE_SIZE);
        shown.clear();
        shown.addAll(page);
        adapter.setMessages(shown);
        if (!shown.isEmpty()) {
            messageListView.setSelection(shown.size() - 1);
        }
        setHasMoreMessages(page.size() == PAGE_SIZE);
    }

    private void loadOlder() {
        int oldest = shown.isEmpty() ? -1 : shown.get(0).getMessageId();
        List<Message> page = ImStandInHub.getMessages(conversationType, targetId, oldest, PAGE_SIZE);
        shown.addAll(0, page);
        adapter.setMessages(shown);
        messageListView.setSelection(page.size());
        setHasMoreMessages(page.size() == PAGE_SIZE);
        messageListView.reset();
    }

    /** Re-reads everything from the oldest shown message on, picking up new, inserted and deleted ones. */
    private void reload() {
        List<Message> all = ImStandInHub.getMessages(conversationType, targetId, -1, Integer.MAX_VALUE);
        int oldest = shown.isEmpty() ? Integer.MAX_VALUE : shown.get(0).getMessageId();
        shown.clear();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getMessageId() >= oldest || all.size() - i <= PAGE_SIZE) {
                shown.add(all.get(i));
            }
        }
        adapter.setMessages(shown);
        if (isResumed()) {
            ImStandInHub.clearUnread(conversationType, targetId);
        }
    }

    public void onEventMainThread(Event.MessagesChangedEvent event) {
        if (adapter != null) {
            reload();
        }
    }

    public void onEventMainThread(UserInfo userInfo) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
