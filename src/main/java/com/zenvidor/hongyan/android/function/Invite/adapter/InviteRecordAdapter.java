/*
 * Shows invite share records in a RecyclerView, one row per InviteShareBean.DetailBean with its
 * nickname, share time and reward. setRecords swaps in a list and asks for a full rebind.
 * onCreateViewHolder inflates item_invite_record, and RecordViewHolder looks up the three
 * TextViews once per row view, so onBindViewHolder only copies fields into them.
 */
package com.zenvidor.hongyan.android.function.Invite.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.Invite.bean.InviteShareBean;

import java.util.ArrayList;
import java.util.List;

public class InviteRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 before any data arrives; setRecords must
     * not pass null, since getItemCount calls size() on it.
     */
    private List<InviteShareBean.DetailBean> records;


    public InviteRecordAdapter(Context context) {
        this.context = context;
        records = new ArrayList<>();
    }

    public void setRecords(List<InviteShareBean.DetailBean> records) {
        // Stores the caller's list reference, so later changes to that list appear only after
        // another notify call.
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_invite_record,parent,false);
        RecordViewHolder holder = new RecordViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        InviteShareBean.DetailBean bean = records.get(position);
        // Appending an empty string turns the reward into a String, so the text overload of
        // setText is chosen.
        viewHolder.rewardView.setText(bean.getReward()+"");
        viewHolder.timeView.setText(bean.getShare_time());
        viewHolder.nicknameView.setText(bean.getNickname());


    }

    private class RecordViewHolder extends RecyclerView.ViewHolder {

        public TextView nicknameView;
        public TextView timeView;
        public TextView rewardView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            rewardView = (TextView) itemView.findViewById(R.id.tv_reward);
        }
    }

}
