/*
 * Binds one row of a contribution ranking list and decides where a tap on that row leads. The
 * first three positions show a medal image and hide the number text. Later positions show the
 * one-based rank as text. A tap opens one of two profile screens, chosen by the entry's role, and
 * passes the uid as a string.
 */
package com.zenvidor.hongyan.android.function.contributionrank;

import android.content.Context;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.utils.recyclerview.ItemViewHolder;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

public class ContributionRankItem extends ItemProvider<ContributionRankBean.ContributionRank, ItemViewHolder> {

    /**
     * Medal drawables indexed by zero-based position; convert reads this array only for positions
     * 0 to 2, so its length must match that bound of 3.
     */
    private static final int[] RANK_ICONS = new int[]{
            R.drawable.ic_rank_one,
            R.drawable.ic_rank_two,
            R.drawable.ic_rank_three
    };

    @Override
    public int getItemViewType() {
        return R.layout.item_contribution_rank;
    }

    @Override
    public boolean isForViewType(Object o, int i) {
        return true;
    }

    @Override
    public void convert(Context context, ItemViewHolder holder, ContributionRankBean.ContributionRank contributionRank, int i) throws Exception {
        if (i < 3) {
            holder.setVisible(R.id.tv_no, false);
            holder.setImageResource(R.id.iv_no, RANK_ICONS[i]);
            holder.setDisplayed(R.id.iv_no, true);
        } else {
            // Position 3 shows "4": i + 1 is added before the string concatenation, since
            // evaluation runs left to right.
            holder.setText(R.id.tv_no, i + 1 + "");
            holder.setVisible(R.id.tv_no, true);
            holder.setDisplayed(R.id.iv_no, false);
        }
        holder.setImageUrl(R.id.iv_avatar, contributionRank.getAvatar());
        holder.setText(R.id.tv_name, contributionRank.getNickname());
        holder.setText(R.id.tv_coin, contributionRank.getConsume() + "");
    }

    @Override
    public void onClick(Context context, ItemViewHolder holder, ContributionRankBean.ContributionRank contributionRank, int i) {
        super.onClick(context, holder, contributionRank, i);
        // Role 0 opens the ordinary user page; any other role value opens the detail page.
        if (contributionRank.getRole() == 0) {
            OtherUserActivity.start(context, String.valueOf(contributionRank.getUid()));
        } else {
            GirlDetailActivity.start(context, String.valueOf(contributionRank.getUid()));
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_contribution_rank;
    }
}
