/*
 * Shows a family's quest list, one row per FamilyQuest, with its name, tip text and a completion
 * marker. setData replaces the list and redraws every row, and each holder looks up its views once
 * when it is created.
 */
package com.zenvidor.hongyan.android.function.family.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务事件列表适配器
 */

public class QuestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<FamilyMineInfo.FamilyQuest> questList;

    public QuestAdapter(Context context) {
        this.context = context;
        questList = new ArrayList<>();
    }

    /**
     * Stores the list by reference. It must not be null, because getItemCount calls size on it.
     */
    public void setData(List<FamilyMineInfo.FamilyQuest> data) {
        questList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_quest, parent, false);
        return new QuestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestViewHolder questViewHolder = (QuestViewHolder) holder;
        FamilyMineInfo.FamilyQuest familyQuest = questList.get(position);
        questViewHolder.detailText.setText(familyQuest.getMission_tips());
        questViewHolder.questName.setText(familyQuest.getMission_name());
        // Only is_complete equal to 1 shows the marker; every other value hides it. Both branches
        // set visibility, so a recycled holder does not keep the marker from an earlier quest.
        if (familyQuest.getIs_complete() == 1) {
            questViewHolder.completeLayout.setVisibility(View.VISIBLE);
        } else {
            questViewHolder.completeLayout.setVisibility(View.GONE);
        }
    }

    private class QuestViewHolder extends RecyclerView.ViewHolder {
        private TextView questName;
        private TextView detailText;
        private FrameLayout completeLayout;

        public QuestViewHolder(View itemView) {
            super(itemView);
            questName = (TextView) itemView.findViewById(R.id.tv_quest);
            detailText = (TextView) itemView.findViewById(R.id.tv_detail);
            completeLayout = (FrameLayout) itemView.findViewById(R.id.fl_complete);
        }
    }
}
