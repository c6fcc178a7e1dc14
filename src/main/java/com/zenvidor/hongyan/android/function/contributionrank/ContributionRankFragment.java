/*
 * Shows a room's contribution ranking as a podium for the first three entries and a RecyclerView
 * list for everyone after them. Once the view exists, it reads the room id from the host
 * activity's Intent, looks up the podium views and fires a RankRequest with itself as the
 * listener. onSuccess splits the returned list by index: indexes 0 to 2 fill the top, second and
 * third podium slots, and the rest go to RankAdapter in their original order. The request is
 * cancelled and released in onDestroyView.
 */
package com.zenvidor.hongyan.android.function.contributionrank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.image.LevelBadges;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContributionRankFragment extends Fragment implements SecureRequest.ResponseListener<ContributionRankBean> {
    private String roomId;
    private RecyclerView recyclerView;
    private RankAdapter adapter;
    private CircleImageView topAvatar;
    private CircleImageView secondAvatar;
    private CircleImageView thirdAvatar;
    private ImageView secondBadge;
    private ImageView topBadge;
    private ImageView thirdBadge;
    private TextView secondContribution;
    private TextView topContribution;
    private TextView thirdContribution;
    private TextView topName;
    private TextView secondName;
    private TextView thirdName;
    private LinearLayout secondLayout;
    private LinearLayout topLayout;
    private LinearLayout thirdLayout;

    /**
     * Kept so onDestroyView can cancel it; it is null until onViewCreated runs initData.
     */
    private RankRequest dataRequest;

    private void initData() {
        dataRequest = new RankRequest(this, roomId);
        // Sends the request, and the response comes back through onSuccess or onError on this
        // fragment.
        dataRequest.put();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contribution_rank, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the case where initData never ran.
        if (dataRequest != null) dataRequest.cancelAndRelease();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The room id comes from the host activity's Intent rather than fragment arguments, so the
        // activity must be started with a roomId extra.
        roomId = getActivity().getIntent().getStringExtra("roomId");
        thirdLayout = (LinearLayout) view.findViewById(R.id.ll_rank_third);
        topLayout = (LinearLayout) view.findViewById(R.id.ll_rank_top);
        secondLayout = (LinearLayout) view.findViewById(R.id.ll_rank_second);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_contribution_rank);
        topAvatar = (CircleImageView) view.findViewById(R.id.iv_top);
        secondAvatar = (CircleImageView) view.findViewById(R.id.iv_second);
        thirdAvatar = (CircleImageView) view.findViewById(R.id.iv_third);
        secondBadge = (ImageView) view.findViewById(R.id.iv_sec_badge);
        topBadge = (ImageView) view.findViewById(R.id.iv_top_badge);
        thirdBadge = (ImageView) view.findViewById(R.id.iv_third_badge);
        secondContribution = (TextView) view.findViewById(R.id.tv_sec_contribution);
        topContribution = (TextView) view.findViewById(R.id.tv_top_contribution);
        thirdContribution = (TextView) view.findViewById(R.id.tv_third_contribution);
        topName = (TextView) view.findViewById(R.id.tv_top_name);
        secondName = (TextView) view.findViewById(R.id.tv_sec_name);
        thirdName = (TextView) view.findViewById(R.id.tv_third_name);
        // The adapter starts empty and is filled only when onSuccess passes it the entries after
        // the first three.
        adapter = new RankAdapter(this.getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // This call comes last because the request's callback writes into the views looked up
        // above.
        initData();
    }

    /**
     * Chooses the badge set by role and shows the badge only for a qualifying level. Role 0 uses
     * user badges and needs a level above 0, while any other role uses girl badges and accepts
     * level 0 or more. For example, role 0 with level 0 leaves the badge view as the layout set
     * it, while role 1 with level 0 shows the girl badge for level 0.
     */
    private void setBadge(int role,ImageView imageView,int level){
        if (role == 0){
            if (level >0){
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(LevelBadges.getUserLevelBadge(level));
            }
        }else{
            if (level >=0){
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(LevelBadges.getGirlLevelBadge(level));
            }
        }
    }

    @Override
    public void onSuccess(ContributionRankBean contributionRankBean) {
        // An empty list leaves every podium slot untouched and gives the adapter an empty list.
        List<ContributionRankBean.ContributionRank> rankList = contributionRankBean.getData();
        List<ContributionRankBean.ContributionRank> otherRank = new ArrayList<>();
        // The top three fill the podium views, the rest go into the list
        for (int i = 0; i < rankList.size(); i++) {
            // Declared final so the click listener created below can capture this entry.
            final ContributionRankBean.ContributionRank rank = rankList.get(i);
            switch (i) {
                case 0:
                    ImageLoader.loadImage(ApiUrls.thumbnailUrl(rank.getAvatar(), 150, 150), topAvatar);
                    setBadge(rank.getRole(),topBadge,rank.getLevel());
                    topName.setText(rank.getNickname());
                    // The consumed amount is formatted into the contribution_price string
                    // resource.
                    topContribution.setText(String.format(getString(R.string.contribution_price), rank.getConsume()));
                    topLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Role 1 opens the girl detail screen and any other role opens the
                            // ordinary user profile, both keyed by the uid as a string.
                            if (1 == rank.getRole())
                            GirlDetailActivity.start(v.getContext(),String.valueOf(rank.getUid()));
                            else
                            OtherUserActivity.start(v.getContext(),String.valueOf(rank.getUid()));
                        }
                    });
                    break;
                case 1:
                    ImageLoader.loadImage(ApiUrls.thumbnailUrl(rank.getAvatar(), 150, 150), secondAvatar);
                    setBadge(rank.getRole(),secondBadge,rank.getLevel());
                    secondName.setText(rank.getNickname());
                    secondContribution.setText(String.format(getString(R.string.contribution_price), rank.getConsume()));
                    secondLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (1 == rank.getRole())
                                GirlDetailActivity.start(v.getContext(),String.valueOf(rank.getUid()));
                            else
                                OtherUserActivity.start(v.getContext(),String.valueOf(rank.getUid()));
                        }
                    });
                    break;
                case 2:
                    ImageLoader.loadImage(ApiUrls.thumbnailUrl(rank.getAvatar(), 150, 150), thirdAvatar);
                    setBadge(rank.getRole(),thirdBadge,rank.getLevel());
                    thirdName.setText(rank.getNickname());
                    thirdContribution.setText(String.format(getString(R.string.contribution_price), rank.getConsume()));
                    thirdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (1 == rank.getRole())
                                GirlDetailActivity.start(v.getContext(),String.valueOf(rank.getUid()));
                            else
                                OtherUserActivity.start(v.getContext(),String.valueOf(rank.getUid()));
                        }
                    });
                    break;
                default:
                    // From index 3 on, entries keep their order, so the adapter's position 0 is
                    // overall rank 4.
                    otherRank.add(rank);
                    break;
            }
        }
        adapter.setItems(otherRank);
    }

    @Override
    public void onError(ErrorCollector errorCollector) {
        // Errors are only shown as a toast of the collector's text, and the podium and list keep
        // whatever they showed before.
        ToastUtils.showToast(errorCollector.toString());
    }
}
