/*
 * Binds one tag's room list to a RecyclerView. Each row's view type comes from the bean's
 * placeholder flag, so a list holding only a placeholder is drawn as one full-width notice instead
 * of room cells. setData replaces the list and redraws. Binding fills either the notice text or
 * the room's picture, name, owner and online count, and a tap on a room cell goes to
 * VoiceChatHelper.joinRoom with the activity given to the constructor.
 */
package com.zenvidor.hongyan.android.function.voicechat.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;
import com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatRoomBean;
import com.zenvidor.hongyan.android.utils.image.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rooms of one tag as grid cells (view type 0), or the full-width empty row (view type 1) that
 * stands for an empty list. A tap on a room enters it.
 */
public class RoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ROOM = 0;
    private static final int TYPE_EMPTY = 1;

    private final Activity activity;
    private List<VoiceChatRoomBean> rooms = new ArrayList<>();

    public RoomListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<VoiceChatRoomBean> data) {
        rooms = data;
        notifyDataSetChanged();
    }

    /**
     * A placeholder row must be added by the caller, since nothing in this adapter creates one; a
     * truly empty list yields zero rows and no notice.
     */
    @Override
    public int getItemViewType(int position) {
        return rooms.get(position).isPlaceholder() ? TYPE_EMPTY : TYPE_ROOM;
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type has its own layout and its own holders, so a holder inflated for the
        // notice is never rebound as a room cell, and the reverse.
        int layout = viewType == TYPE_EMPTY ? R.layout.item_chat_room_empty : R.layout.item_chat_room;
        View view = LayoutInflater.from(activity).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VoiceChatRoomBean room = rooms.get(position);
        View item = holder.itemView;
        if (room.isPlaceholder()) {
            // The follow tab (-1) lists followed rooms, so it says that none is followed.
            ((TextView) item.findViewById(R.id.tv_empty)).setText(room.getTag_id() == -1
                    ? R.string.chat_room_no_followed : R.string.chat_room_no_room);
            // Returning here keeps the notice row free of any click listener.
            return;
        }
        ImageHelper.getInstance().displayImage(room.getRoom_picture(), (ImageView) item.findViewById(R.id.iv_room_pic));
        ((TextView) item.findViewById(R.id.tv_room_name)).setText(room.getRoom_name());
        ((TextView) item.findViewById(R.id.tv_nickname)).setText(room.getOwner_nickname());
        ((TextView) item.findViewById(R.id.tv_online)).setText(activity.getString(R.string.chat_room_online_count, room.getOnline_users()));
        // The listener is set again on every bind, so a recycled cell always joins the room it
        // currently shows; room is final so the anonymous listener can capture it.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceChatHelper.joinRoom(activity, room.getRoom_id());
            }
        });
    }
}
