package com.zenvidor.hongyan.android.function.family.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.family.FamilyActivity;
import com.zenvidor.hongyan.android.function.family.FamilyManager;
import com.zenvidor.hongyan.android.function.family.RecommendedPersonActivity;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;
import com.zenvidor.hongyan.android.function.onlineuser.OnlineUserBean;

/**
 * The non-member's panel of the family page: the join price, an optional recommender picked from
 * the hosts on the family room's seats, and the join button. It takes over the page's shared
 * container when shown.
 */
public class FamilyInfoChangeHelper implements View.OnClickListener {
    private final FamilyActivity activity;
    private final FamilyMineInfo info;
    private final FrameLayout container;
    private final View panel;
    private final TextView recommenderView;
    private OnlineUserBean.UserBean recommender;

    public FamilyInfoChangeHelper(FamilyActivity activity, FamilyMineInfo info, FrameLayout container) {
        this.activity = activity;
        this.info = info;
        this.container = container;
        panel = LayoutInflater.from(activity).inflate(R.layout.layout_family_join, container, false);
        ((TextView) panel.findViewById(R.id.tv_join_price)).setText(activity.getString(R.string.family_join_price, info.getFamily_price()));
        recommenderView = panel.findViewById(R.id.tv_recommender);
        recommenderView.setOnClickListener(this);
        panel.findViewById(R.id.tv_join).setOnClickListener(this);
    }

    public void show() {
        container.removeAllViews();
        container.addView(panel);
    }

    /**
     * Takes the recommender chosen in RecommendedPersonActivity.
     */
    public void handleResult(Intent data) {
        if (data == null || data.getExtras() == null) {
            return;
        }
        Object user = data.getExtras().get("UserBean");
        if (user instanceof OnlineUserBean.UserBean) {
            recommender = (OnlineUserBean.UserBean) user;
            recommenderView.setText(recommender.getNickname());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_recommender) {
            RecommendedPersonActivity.start(activity, info.getChat_room_id());
        } else if (v.getId() == R.id.tv_join) {
            // type 1 joins on a host's recommendation, naming the host, type 0 without one.
            FamilyManager.getInstance().requestJoin(info.getFamily_id(), recommender != null ? 1 : 0,
                    recommender != null ? Integer.parseInt(recommender.getUid()) : 0);
            activity.showLoadingDialog();
        }
    }
}
