/*
 * Binds the families the user has joined to rows showing a badge with name and level, the room id,
 * the score, a quit control and a wear checkbox. The adapter never changes its data itself. Quit
 * taps and checkbox clicks are passed to JoinedFamilyListener with the item and its position, and
 * the owner updates the list and calls setData. findByFamilyId lets the owner look up an entry in
 * the current list.
 */
package com.zenvidor.hongyan.android.function.family.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.family.bean.FamilyJoined;
import com.zenvidor.hongyan.android.function.family.view.BadgeLevelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的家族适配器
 */

public class JoinedFamilyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<FamilyJoined> joinedList;
    private JoinedFamilyListener listener;

    public JoinedFamilyAdapter(Context context, JoinedFamilyListener listener) {
        this.context = context;
        this.listener = listener;
        joinedList = new ArrayList<>();
    }

    /**
     * Keeps the given list by reference, not as a copy, and redraws every row. The list must not
     * be null, because getItemCount calls size on it.
     */
    public void setData(List<FamilyJoined> data) {
        joinedList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return joinedList.size();
    }

    /**
     * Scans the list in order and returns the first entry whose family id matches, or null when
     * none does. If ids repeat, later matches are never returned.
     */
    public FamilyJoined findByFamilyId(int familyId) {
        for (int i = 0; i < joinedList.size(); i++) {
            FamilyJoined temp = joinedList.get(i);
            if (temp.getFamily_id() == familyId) {
                return temp;
            }
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_manage_badge, parent, false);
        return new JoinedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        JoinedViewHolder joinedViewHolder = (JoinedViewHolder) holder;
        // The click listeners capture position as its value at bind time. If rows are inserted or
        // removed without rebinding, the listener reports the old index.
        final FamilyJoined joined = joinedList.get(position);
        joinedViewHolder.badgeLevelView.setBadge(joined.getFamily_name(), joined.getLevel());
        joinedViewHolder.idText.setText(String.format(context.getString(R.string.family_chat_room_id), joined.getRoom_id()));
        joinedViewHolder.scoreText.setText(String.format(context.getString(R.string.family_score_count), joined.getScore()));
        // 退出家族
        joinedViewHolder.quitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuit(joined, position);
                }
            }
        });
        // 是否佩戴
        joinedViewHolder.checkBox.setChecked(joined.getIs_wore() == 1);
        joinedViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The requested new state comes from the data, not from the checkbox. When
                    // is_wore is 0 the request is to wear (true); any other value asks to remove
                    // (false). The CheckBox has already toggled itself on click, so the owner
                    // refreshes the row from the updated data.
                    listener.onWearChanged(joined, position, joined.getIs_wore() == 0);
                }
            }
        });
    }

    /**
     * Callbacks for row actions. The adapter skips them when the listener is null.
     */
    public interface JoinedFamilyListener {
        void onQuit(FamilyJoined joined, int position);

        void onWearChanged(FamilyJoined joined, int position, boolean isChecked);
    }

    public class JoinedViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public BadgeLevelView badgeLevelView;
        public TextView idText;
        public TextView scoreText;
        public TextView quitText;

        public JoinedViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            badgeLevelView = (BadgeLevelView) view.findViewById(R.id.tv_badge_level);
            idText = (TextView) view.findViewById(R.id.tv_id);
            scoreText = (TextView) view.findViewById(R.id.tv_score);
            quitText = (TextView) view.findViewById(R.id.tv_quit);
        }
    }
}
