/*
 * Shows the ranking for one gift of the current or previous week's star-beauty activity. The
 * arguments give the tab position and the week type. Once the view exists and StarBeautyManager
 * reports ready, the matching week's activity is picked and loadRanking builds a single
 * ActivityListRequest for the gift id at that position. Results go to a GiftRankingAdapter or,
 * when empty, to a message view. Every post is registered with RequestStateManager and every reply
 * finishes it, which keeps that shared pending count in step with onRefresh calls.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.common.Condition;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.bean.StarBeautyActUserBean;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.bean.StarBeautyInfoBean;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.request.ActivityListRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.List;

public class GiftRankingFragment extends BaseFragment implements Condition, RequestStateManager.Refreshable {

    /**
     * Built at most once and then reused, so a refresh posts this same request again rather than
     * creating a new one.
     */
    private ActivityListRequest request;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Index into the week's gift id array, taken from the tab index that WeekRankingFragment
     * passes in.
     */
    private int position;
    private GiftRankingAdapter adapter;
    private StarBeautyInfoBean.WeekAct weekAct;
    private int weekType = 1;//1:本周榜单；其他：上周的榜单

    private void loadRanking() {
        // The request cannot be built until onReady has supplied weekAct. A missing id array or an
        // out-of-range position leaves it null, and nothing is posted. With gift ids {7, 9},
        // position 1 asks for gift 9.
        if (request == null && weekAct != null) {
            int[] mGiftIds = weekAct.getGift_ids();
            if (mGiftIds != null && position >= 0 && position < mGiftIds.length) {
                request = new ActivityListRequest(weekAct.getActivity_id(), mGiftIds[position],weekAct.getIf_this_week(),new SecureRequest.ResponseListener<List<List<StarBeautyActUserBean>>>() {

                    @Override
                    public void onSuccess(List<List<StarBeautyActUserBean>> data) {
                        // The pending count is released before the activity check, so a reply that
                        // arrives after the fragment is detached still balances the earlier
                        // startRequest.
                        RequestStateManager.getInstance().finishRequest(true);
                        if (getActivity() == null) {
                            return;
                        }
                        if (data != null && data.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.setData(data,weekAct.getIf_this_week());
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            // The empty-state text follows weekType from the arguments, not the
                            // week flag carried by the activity.
                            if(weekType == 1){
                                emptyView.setText(getString(R.string.str_starbeauty_act_nodata));
                            }else{
                                emptyView.setText(getString(R.string.str_starbeauty_act_nodata_lastweek));
                            }
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        // A failure is reported with false, so on its own it does not set the
                        // forced flag that is passed to the finish listener.
                        RequestStateManager.getInstance().finishRequest(false);
                        ToastUtils.showToast(error.getMessage());
                    }
                });
            }
        }
        // 加载
        if (request != null && !request.isRequested()) {
            request.post();
            RequestStateManager.getInstance().startRequest();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            // getInt yields 0 for a missing key, so a bundle without if_this_week selects last
            // week's list. The field's default of 1 applies only when there are no arguments at
            // all.
            position = getArguments().getInt("intent_int_position");
            weekType = getArguments().getInt("if_this_week");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_giftranking, null);
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onRefresh() {
        loadRanking();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.lv_gift);
        emptyView = view.findViewById(R.id.tv_nodata);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GiftRankingAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // weekAct is known only once StarBeautyManager has its info, so the first load waits for
        // this callback. If the info is null, no request is made.
        StarBeautyManager.getInstance().whenReady(new StarBeautyManager.OnReadyCallback() {
            @Override
            public void onReady() {
                if(StarBeautyManager.getInstance().getInfo() != null){
                    if(weekType == 1){
                        weekAct = StarBeautyManager.getInstance().getInfo().getThis_week_star_gift();
                    }else{
                        weekAct = StarBeautyManager.getInstance().getInfo().getLast_week_star_gift();
                    }
                    loadRanking();
                }
            }
        });
    }

    @Override
    public boolean isValid() {
        // Before the view exists the check passes. Afterwards it passes only while the list cannot
        // scroll further up, that is, while it sits at its top.
        if (recyclerView == null) {
            return true;
        }
        return !in.srain.cube.views.ptr.PtrDefaultHandler.canChildScrollUp(recyclerView);
    }
}
