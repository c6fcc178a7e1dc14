/*
 * Binds a list of MicroPosBean seats to item_micro_pos views. Each bind shows the avatar, worn
 * gift and nickname for a taken seat, or a seat icon for an empty one. It also sets the mute mark,
 * the MVP mark from ChatRoomManager's current room detail, the selection, and a voice ring that
 * plays once. refreshVoiceAnim() rebinds only the seats flagged as speaking, and the bind clears
 * the flag after it starts the ring. A click goes to the item listener and, when a seat listener
 * is set, also moves the selection and redraws every row.
 */
package com.zenvidor.hongyan.android.function.voicechat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;
import com.zenvidor.hongyan.android.function.voicechat.ui.MicWearHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows microphone seats: the room's seat grid, and the row of gift recipients in the gift panel.
 * An empty seat (uid 0) shows its state instead of a user; status 1 is muted and 2 blocked. The
 * room's MVP gets the MVP mark.
 */
public class MicroPosAdapter extends RecyclerView.Adapter<MicroPosAdapter.MicroViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnMicroPosClickListener {
        void onMicroPosClick(View view, int pos);
    }

    private final Context context;
    /**
     * The list passed to setData() is kept, not copied, so later changes to it show after the next
     * notify call.
     */
    private List<MicroPosBean> data = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Setting this listener also turns on the selected-row highlight in onBindViewHolder().
     */
    private OnMicroPosClickListener microPosClickListener;
    /**
     * The chosen gift recipient; only used while a seat click listener is set.
     */
    private int selected = 0;

    public MicroPosAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MicroPosBean> list) {
        // A null list becomes an empty one, so getItemCount() and refreshVoiceAnim() never hit
        // null.
        data = list != null ? list : new ArrayList<MicroPosBean>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnMicroPosClickListener(OnMicroPosClickListener listener) {
        microPosClickListener = listener;
    }

    /**
     * Replays the voice ring on every seat marked as speaking.
     */
    public void refreshVoiceAnim() {
        // Only flagged rows are rebound, so the other seats keep their views as they are.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isDoShowVoiceAnim()) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public MicroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_micro_pos, parent, false);
        return new MicroViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MicroViewHolder holder, int position) {
        MicroPosBean bean = data.get(position);
        if (bean.getUid() != 0) {
            holder.header.setVisibility(View.VISIBLE);
            holder.seatState.setVisibility(View.GONE);
            holder.header.setHeaderUrl(bean.getAvatar());
            if (bean.getWear_gift_info() != null) {
                holder.header.setWearInfo(bean.getWear_gift_info(), false);
            } else {
                holder.header.hideCrown();
            }
            holder.name.setText(bean.getNickname());
        } else {
            // INVISIBLE keeps the header's space, so an empty seat lays out the same size as a
            // taken one.
            holder.header.setVisibility(View.INVISIBLE);
            holder.seatState.setVisibility(View.VISIBLE);
            // Status 2 shows the lock icon; any other status shows the empty-seat icon.
            holder.seatState.setImageResource(bean.getStatus() == 2 ? R.drawable.icon_micro_lock : R.drawable.icon_micro_empty);
            // An empty seat shows its nickname when one is set, and otherwise the default
            // empty-seat text.
            holder.name.setText(TextUtils.isEmpty(bean.getNickname()) ? context.getString(R.string.title_micro_pos_empty) : bean.getNickname());
        }
        // The mute mark follows status 1 for taken and empty seats alike.
        holder.header.setMicStatusVisible(bean.getStatus() == 1);
        ChatRoomDetailBean room = ChatRoomManager.getInstance().getRoomDetail();
        // The uid check keeps empty seats from matching. For example, if getmvp_user() returned 0,
        // every empty seat would otherwise get the MVP mark.
        holder.header.setMvpVisible(room != null && bean.getUid() != 0 && bean.getUid() == room.getmvp_user());
        holder.itemView.setSelected(microPosClickListener != null && position == selected);

        if (bean.isDoShowVoiceAnim()) {
            // The flag is cleared before the ring starts, so a rebind for any other reason does
            // not play it again; each flagged event plays once.
            bean.setDoShowVoiceAnim(false);
            holder.header.startVoiceAnim();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows may have moved since binding. It
                // is -1 while the data is changing, which the seat branch below skips.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, pos);
                }
                if (microPosClickListener != null && pos >= 0) {
                    selected = pos;
                    // A full refresh repaints both the newly selected row and the one selected
                    // before.
                    notifyDataSetChanged();
                    microPosClickListener.onMicroPosClick(v, pos);
                }
            }
        });
    }

    static class MicroViewHolder extends RecyclerView.ViewHolder {
        final MicWearHeaderView header;
        final ImageView seatState;
        final TextView name;

        MicroViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.avatar_user);
            seatState = itemView.findViewById(R.id.iv_micro_state);
            name = itemView.findViewById(R.id.tv_micro_name);
        }
    }
}
