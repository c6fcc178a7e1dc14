package com.zenvidor.hongyan.android.function.family.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.family.adapter.QuestAdapter;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;

/**
 * The member's panel of the family page: the family quests that raise the badge level. It takes
 * over the page's shared container when shown.
 */
public class BadgeChangeHelper {
    private final FrameLayout container;
    private final View panel;

    public BadgeChangeHelper(Activity activity, FamilyMineInfo info, FrameLayout container) {
        this.container = container;
        panel = LayoutInflater.from(activity).inflate(R.layout.layout_family_quest, container, false);
        RecyclerView questList = panel.findViewById(R.id.recycler_quest);
        questList.setLayoutManager(new LinearLayoutManager(activity));
        QuestAdapter adapter = new QuestAdapter(activity);
        questList.setAdapter(adapter);
        if (info.getMissions() != null) {
            adapter.setData(info.getMissions());
        }
    }

    public void show() {
        container.removeAllViews();
        container.addView(panel);
    }

    /**
     * Nothing opened from this panel returns a result; results belong to the join panel.
     */
    public void handleResult(Intent data) {
    }
}
