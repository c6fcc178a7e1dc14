// Stand-in for the IM SDK's conversation list adapter: each row is drawn by the conversation
// template registered for its type (RongContext.registerConversationTemplate), or as a plain
// title / summary / unread line when the type has none.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
    protected final Context mContext;
    private final List<UIConversation> conversations = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void setConversations(List<UIConversation> list) {
        conversations.clear();
        conversations.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** One view type per conversation type, since each type has its own template. */
    @Override
    public int getItemViewType(int position) {
        return conversations.get(position).getConversationType().ordinal() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return io.rong.imlib.model.Conversation.ConversationType.values().length + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(mContext, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        IContainerItemProvider.ConversationProvider template = templateFor(getItem(position));
        return template != null ? template.newView(context, group) : new TextView(context);
    }

    @SuppressWarnings("unchecked")
    protected void bindView(View view, int position, UIConversation data) {
        IContainerItemProvider.ConversationProvider template = templateFor(data);
        if (template != null) {
            template.bindView(view, position, data);
        } else {
            int unread = data.getUnReadMessageCount();
            ((TextView) view).setText(data.getUIConversationTitle() + (unread > 0 ? " (" + unread + ")" : "")
                    + "\n" + data.getConversationContent());
        }
    }

    private IContainerItemProvider.ConversationProvider templateFor(UIConversation data) {
        return RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());
    }
}
