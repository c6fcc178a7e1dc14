// Stand-in for the IM SDK's conversation list screen
// (io.rong.imkit.fragment.ConversationListFragment): the conversations of the types named in its
// uri (rong://{package}/conversationlist?private=false&system=false; each query key is a type),
// pinned first then newest first, drawn through the registered conversation templates. A tap opens
// the conversation; the list follows sends, receipts and other store changes.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private Uri uri;
    private ConversationListAdapter adapter;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** Subclasses may supply their own adapter. */
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    /** While false, store changes do not redraw the list. */
    protected boolean shouldUpdate() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = onResolveAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        RongContext.getInstance().getEventBus().register(this);
        getConversationList();
        return listView;
    }

    @Override
    public void onDestroyView() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroyView();
    }

    /** Opens the tapped conversation. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UIConversation item = adapter.getItem(position);
        RongIM.getInstance().startConversation(getActivity(), item.getConversationType(),
                item.getConversationTargetId(), item.getUIConversationTitle());
    }

    /** Reads the conversations again and redraws the list. */
    @SuppressWarnings("unchecked")
    public void getConversationList() {
        if (adapter == null) {
            return;
        }
        List<UIConversation> rows = new ArrayList<>();
        for (Conversation conversation : ImStandInHub.getConversationList(typesFromUri())) {
            String targetId = conversation.getTargetId();
            IContainerItemProvider.ConversationProvider template = RongContext.getInstance()
                    .getConversationTemplate(conversation.getConversationType().getName());
            UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(targetId);
            String title = template != null ? template.getTitle(targetId) : null;
            if (title == null) {
                title = userInfo != null ? userInfo.getName() : targetId;
            }
            Uri portrait = template != null ? template.getPortraitUri(targetId) : null;
            if (portrait == null && userInfo != null) {
                portrait = userInfo.getPortraitUri();
            }
            rows.add(new UIConversation(conversation, title, portrait,
                    conversation.getLatestMessage() == null ? new SpannableString("")
                            : MessageListAdapter.summaryOf(conversation.getLatestMessage())));
        }
        adapter.setConversations(rows);
    }

    private Conversation.ConversationType[] typesFromUri() {
        List<Conversation.ConversationType> types = new ArrayList<>();
        if (uri != null) {
            // Each query key counts as a conversation type and its value is ignored, so a type is
            // never folded into one aggregated row; the SDK reads a value of true as a request to
            // aggregate that type.
            for (String name : uri.getQueryParameterNames()) {
                Conversation.ConversationType type = Conversation.ConversationType.fromName(name);
                if (type != null) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new Conversation.ConversationType[0]);
    }

    public void onEventMainThread(Event.MessagesChangedEvent event) {
        if (shouldUpdate()) {
            getConversationList();
        }
    }

    public void onEventMainThread(UserInfo userInfo) {
        if (shouldUpdate()) {
            getConversationList();
        }
    }
}
