/*
 * Runs the lower part of a room screen: a RecyclerView of public-screen lines, the gift button and
 * the room badge. The lines live in the RoomMessageController singleton. addMessage pushes content
 * into that store, and the inner adapter reads the store's list on every call, so the screen
 * reflects the shared store without keeping its own copy. After each change the list is redrawn
 * and scrolled to the newest line, and the same scroll runs when the fragment reports its input
 * panel opening. release takes the adapter off the RecyclerView so the list stops reading the
 * store.
 */
package com.zenvidor.hongyan.android.function.voicechat.controller;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;
import com.zenvidor.hongyan.android.function.family.view.BadgeLevelView;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomCommonBean;
import com.zenvidor.hongyan.android.function.voicechat.event.RoomPanelEvent;

import io.rong.imlib.model.Message;

import java.util.List;

/**
 * The lower part of a room: the public screen with the room's lines (kept by
 * RoomMessageController), the gift button and the badge the user wears in the room.
 */
public class ChatBottomBarController implements ChatRoomDetailFragment.PanelVisibilityListener {
    private final ChatRoomDetailFragment fragment;
    private final Activity activity;
    private final RecyclerView messageList;
    private final BadgeLevelView emblemView;
    private final MessageAdapter adapter;

    public ChatBottomBarController(ChatRoomDetailFragment fragment, Activity activity, View rootView) {
        this.fragment = fragment;
        this.activity = activity;
        messageList = rootView.findViewById(R.id.rv_room_message);
        emblemView = rootView.findViewById(R.id.badge_room_emblem);
        adapter = new MessageAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Stacking from the end keeps the newest line at the bottom of the view even when only a
        // few lines exist.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
        rootView.findViewById(R.id.btn_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens nothing itself; it only posts a RoomPanelEvent through
                // sfApplication for a subscriber to act on.
                sfApplication.postEvent(new RoomPanelEvent());
            }
        });
    }

    /**
     * Puts a received or sent room message on the public screen. null only redraws it, and on an
     * empty screen first shows the room's announcement.
     */
    public void addMessage(Message message) {
        RoomMessageController store = RoomMessageController.getInstance();
        if (message != null) {
            // Only the message content is handed to the store; the sender and the other Message
            // fields are not used here.
            store.handleMessage(message.getContent());
        } else if (store.getMessages().isEmpty() && fragment.getRoomDetail() != null
                && !TextUtils.isEmpty(fragment.getRoomDetail().getAnnouncement())) {
            // The check requires an empty store, so a later null call made after the announcement
            // went in does not add it a second time.
            store.addMessage(new RoomCommonBean(fragment.getRoomDetail().getAnnouncement(), RoomCommonBean.TYPE_ANNOUNCEMENT));
        }
        // notifyDataSetChanged is used because handleMessage reports no positions back here, so
        // the adapter cannot be told which rows changed.
        adapter.notifyDataSetChanged();
        scrollToLast();
    }

    /**
     * Shows the badge worn in this room; family id 0 or none hides it.
     */
    public void setEmblem(FamilyMineInfo.WearingBadge emblem) {
        if (emblem != null && emblem.getFamily_id() != 0) {
            emblemView.setBadge(emblem.getFamily_name(), emblem.getLevel());
        } else {
            emblemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPanelVisibilityChanged(boolean isVisible) {
        // The input panel covers the lower screen, so the newest line is brought into view.
        if (isVisible) {
            scrollToLast();
        }
    }

    public void release() {
        messageList.setAdapter(null);
    }

    private void scrollToLast() {
        // The guard avoids calling scrollToPosition(-1) while the store holds no lines.
        if (adapter.getItemCount() > 0) {
            messageList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private CharSequence lineOf(RoomCommonBean bean) {
        // Comment, entry and gift lines are built from string templates that include the sender's
        // nickname. Any other type, such as the announcement added by addMessage, falls to the
        // default and shows getTxt() as it is.
        switch (bean.getType()) {
            case RoomCommonBean.TYPE_COMMENT:
                return activity.getString(R.string.room_msg_comment, bean.getNickname(), bean.getTxt());
            case RoomCommonBean.TYPE_ENTRY:
                return activity.getString(R.string.room_msg_entry, bean.getNickname());
            case RoomCommonBean.TYPE_GIFT:
                // The arguments go in the order sender, receiver, count and gift name, so the
                // room_msg_gift template's placeholders must take them in that order.
                return activity.getString(R.string.room_msg_gift, bean.getNickname(), bean.getTargetNickName(),
                        bean.getGiftNum(), bean.getGiftName());
            default:
                return bean.getTxt();
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Reads the singleton's list on each call instead of holding a copy, so counts and
         * positions match the store at the moment of the call.
         */
        private List<RoomCommonBean> lines() {
            return RoomMessageController.getInstance().getMessages();
        }

        @Override
        public int getItemCount() {
            return lines().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_room_message, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tv_room_message)).setText(lineOf(lines().get(position)));
        }
    }
}
