package com.zenvidor.hongyan.android.function.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvidor.hongyan.android.function.message.adapter.ConversationListAdapter;
import com.zenvidor.hongyan.android.function.message.helper.ConversationRefresher;
import com.zenvidor.hongyan.android.function.message.helper.UserInfoRefresher;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages tab's conversation list. Partners' names and avatars are fetched from the app's
 * server (UserInfoRefresher) and the list is reloaded every minute (ConversationRefresher) while
 * updates run. In edit mode a tap removes the conversation instead of opening it; the system
 * conversation opens SystemMessageActivity.
 */
public class ImConversationListFragment extends ConversationListFragment {
    /**
     * Set by the messages tab before it opens the visitor list; the list reloads once on return.
     */
    public boolean visitedListOpened;
    private boolean updatesPaused;
    private boolean editing;
    private ConversationListAdapter adapter;
    private UserInfoRefresher userInfoRefresher;
    private ConversationRefresher refresher;
    private List<String> listedIds = new ArrayList<>();

    @Override
    public io.rong.imkit.widget.adapter.ConversationListAdapter onResolveAdapter(Context context) {
        adapter = new ConversationListAdapter(context);
        userInfoRefresher = new UserInfoRefresher(context, adapter);
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refresher = new ConversationRefresher(getContext(), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visitedListOpened) {
            visitedListOpened = false;
            refresh();
        }
        if (!updatesPaused) {
            startUpdates(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopUpdates();
    }

    @Override
    protected boolean shouldUpdate() {
        return !updatesPaused;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UIConversation item = adapter.getItem(position);
        if (editing) {
            RongIM.getInstance().removeConversation(item.getConversationType(), item.getConversationTargetId(), null);
        } else if (item.getConversationType() == Conversation.ConversationType.SYSTEM) {
            SystemMessageActivity.start(getActivity(), item.getConversationTargetId());
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Reloads the conversations and queues their partners for the next user info fetch.
     */
    public void refresh() {
        getConversationList();
    }

    /**
     * Every reload queues the partners; one new to the list has its name fetched at once.
     */
    @Override
    public void getConversationList() {
        super.getConversationList();
        if (adapter == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getItem(i).getConversationTargetId());
        }
        userInfoRefresher.setPendingIds(ids);
        boolean added = !listedIds.containsAll(ids);
        listedIds = ids;
        if (added && !updatesPaused && isResumed()) {
            userInfoRefresher.start(false);
        }
    }

    public void toggleEditMode() {
        editing = !editing;
        adapter.setEditing(editing);
    }

    /**
     * The hosting tab was paused: the periodic work stops until the list resumes.
     */
    public void onParentPaused() {
        stopUpdates();
    }

    public void pauseConversationUpdates() {
        updatesPaused = true;
        stopUpdates();
    }

    public void resumeConversationUpdates() {
        if (!updatesPaused) {
            return;
        }
        updatesPaused = false;
        if (isResumed()) {
            startUpdates(false);
        }
    }

    private void startUpdates(boolean restarted) {
        refresh();
        userInfoRefresher.start(restarted);
        refresher.resume();
    }

    private void stopUpdates() {
        if (userInfoRefresher != null) {
            userInfoRefresher.stop();
        }
        if (refresher != null) {
            refresher.pause();
        }
    }
}
