/*
 * RecyclerView adapter for the ranking entries after the top three, where each row shows a rank
 * number, avatar, level badge, nickname and consumed amount. setItems replaces the whole list and
 * redraws every row. onBindViewHolder uses the entry's role to pick the badge set and the screen a
 * tap opens. The Context given at construction is used for inflating, formatting and starting
 * screens, and it is dropped once the adapter is detached.
 */
package com.zenvidor.hongyan.android.function.contributionrank;

import android.annotation.SuppressLint;
import android.content.Context;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The list starts empty, and setItems stores the caller's list itself. Later changes to that
     * list therefore show up only after another notify.
     */
    private List<ContributionRankBean.ContributionRank> items;

    public RankAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setItems(List<ContributionRankBean.ContributionRank> items) {
        this.items = items;
        // A full data-set change, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View ret = LayoutInflater.from(context).inflate(R.layout.item_contribution,parent,false);
        return new ContributionViewHolder(ret);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        final ContributionViewHolder viewHolder = (ContributionViewHolder) holder;
        final ContributionRankBean.ContributionRank contributionRank = items.get(position);
        // The avatar is requested as a 150 by 150 thumbnail, the same size the podium uses.
        ImageLoader.loadImage(ApiUrls.thumbnailUrl(contributionRank.getAvatar(),150,150),viewHolder.avatarView);
        // The list starts after the top three
        viewHolder.rankText.setText(Integer.toString(position + 4));
        viewHolder.nicknameText.setText(contributionRank.getNickname());
        viewHolder.priceText.setText(String.format(context.getResources().getString(R.string.contribution_price),contributionRank.getConsume()));
        // Role 0 gets a user badge and opens the ordinary user profile, while any other role gets
        // a girl badge and opens the girl detail screen.
        if (contributionRank.getRole() == 0){
            // A badge id of 0 is not a valid resource, so the view is hidden. Setting GONE
            // explicitly also clears a badge left over from a recycled row.
            if (LevelBadges.getUserLevelBadge(contributionRank.getLevel()) != 0){
                viewHolder.badgeView.setBackgroundResource(LevelBadges.getUserLevelBadge(contributionRank.getLevel()));
                viewHolder.badgeView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.badgeView.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled row always opens the profile
            // of the entry it now shows.
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OtherUserActivity.start(context,String.valueOf(contributionRank.getUid()));
                }
            });
        }else {
            if (LevelBadges.getGirlLevelBadge(contributionRank.getLevel()) != 0){
                viewHolder.badgeView.setBackgroundResource(LevelBadges.getGirlLevelBadge(contributionRank.getLevel()));
                viewHolder.badgeView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.badgeView.setVisibility(View.GONE);
            }
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GirlDetailActivity.start(context,String.valueOf(contributionRank.getUid()));
                }
            });
        }

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the Context reference when the adapter is detached from its RecyclerView.
        context = null;
    }

    /**
     * Looks up the row views once per inflated item_contribution layout, so binding only has to
     * set their content.
     */
    private class ContributionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout contentLayout;
        public TextView rankText;
        public CircleImageView avatarView;
        public ImageView badgeView;
        public TextView nicknameText;
        public TextView priceText;

        public ContributionViewHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            rankText = (TextView) itemView.findViewById(R.id.tv_contribution_count);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_contribution_icon);
            badgeView = (ImageView) itemView.findViewById(R.id.iv_contribution_badge);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_contribution_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_contribution_price);
        }
    }
}
