/*
 * Shows a room's contribution ranking as a single pull-to-refresh list, with every entry drawn by
 * ContributionRankItem and no separate podium. The refresh callback sends a RankRequest for the
 * room id taken from the host activity's Intent. It then hands the result to the DataView it was
 * given, or marks that view as failed. A posted autoRefreshAtOnce starts the first load after view
 * setup finishes, and each later refresh repeats the same request.
 */
package com.zenvidor.hongyan.android.function.contributionrank;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.recyclerview.HuaHuoRecyclerView;
import com.zenvidor.hongyan.android.utils.recyclerview.ItemViewHolder;
import com.renrerel.devkit.recyclerview.DataView;
import com.renrerel.devkit.recyclerview.DevkitItem;
import com.renrerel.devkit.recyclerview.RefreshListener;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

public class ContributionRankFragmentV2 extends BaseFragment {

    private HuaHuoRecyclerView<DevkitItem> recyclerView;
    private Paint dividerPaint;
    private String roomId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rank_v2,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One Paint is shared by every divider draw instead of creating one per frame.
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#FFE8E8E8"));
        roomId = getActivity().getIntent().getStringExtra("roomId");
        recyclerView = (HuaHuoRecyclerView<DevkitItem>) view.findViewById(R.id.recycler);
        // Each row is held by an ItemViewHolder, and its contents come from the single
        // ContributionRankItem provider.
        recyclerView.setCreator(ItemViewHolder::new);
        recyclerView.setItemProviders(new ItemProvider[]{new ContributionRankItem()});
        // Draws a thin divider above every child
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                int left = parent.getPaddingLeft();
                int right = parent.getWidth();
                // Converts 0.5 dp to pixels. Each rectangle runs from that many pixels above the
                // child's top edge down to the top edge, and from the parent's left padding to its
                // full width.
                int dividerHeight = DensityUtils.dp2px(0.5f);
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    c.drawRect(left,child.getTop() - dividerHeight,right,child.getTop(),dividerPaint);
                }
            }
        });
        recyclerView.setOnRefresh(new RefreshListener() {
            @Override
            public void onRefresh(final DataView dataView) {
                // A new request is created on every refresh, so repeated pulls each send their own
                // call.
                new RankRequest(new SecureRequest.ResponseListener<ContributionRankBean>() {
                    @Override
                    public void onSuccess(ContributionRankBean contributionRankBean) {
                        // A response whose list is null counts as a failure, while an empty list
                        // is still shown as data.
                        if (contributionRankBean.getData() != null){
                            dataView.showData(contributionRankBean.getData());
                            recyclerView.onEmpty();
                        }else{
                            dataView.onError();
                        }

                    }

                    @Override
                    public void onError(ErrorCollector errorCollector) {
                        ToastUtils.showResultMessage(errorCollector);
                        dataView.onError();
                    }
                },roomId).put();
            }
        });
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the first refresh starts after the setup here has finished.
                recyclerView.autoRefreshAtOnce();
            }
        });
    }
}
