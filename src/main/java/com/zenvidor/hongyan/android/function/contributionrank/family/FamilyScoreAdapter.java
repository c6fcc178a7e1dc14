/*
 * Displays a ranked list of family scores in a RecyclerView, one inflated item_family_score row
 * per entry. updateScores swaps in a new list, pads it to at least three entries with placeholder
 * rows and rebinds everything. Each bind sizes and decorates the rank label by position. The top
 * three get a fixed-size medal background and no text, and later rows get a wider label with the
 * one-based rank. The family badge is hidden when the family id is 0 and filled with the family
 * name and level otherwise.
 */
package com.zenvidor.hongyan.android.function.contributionrank.family;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.family.view.BadgeLevelView;
import com.zenvidor.hongyan.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Backing list, assigned in the constructor and replaced wholesale by updateScores; every
     * count and bind reads it.
     */
    private List<FamilyScore> scores;

    public FamilyScoreAdapter(Context context) {
        this.context = context;
        scores = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_family_score, parent, false);
        return new ScoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScoreViewHolder viewHolder = (ScoreViewHolder) holder;
        FamilyScore score = scores.get(position);
        Drawable rankIcon = getRankIcon(position);
        // Layout params are rebuilt on every bind because a recycled row can switch between the
        // medal and numbered forms; height and vertical margins are the same for both.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = DensityUtils.dpToPx(22.0f);
        layoutParams.bottomMargin = DensityUtils.dpToPx(8.0f);
        layoutParams.topMargin = DensityUtils.dpToPx(8.0f);
        // A medal row takes 17dp plus 6.5dp on each side, 30dp in total, which matches the 30dp
        // width of numbered rows so the columns line up.
        if (position < 3) {
            viewHolder.rankText.setText("");
            layoutParams.width = DensityUtils.dpToPx(17.0f);
            layoutParams.leftMargin = DensityUtils.dpToPx(6.5f);
            layoutParams.rightMargin = DensityUtils.dpToPx(6.5f);
        } else {
            viewHolder.rankText.setText("" + (position + 1));
            layoutParams.width = DensityUtils.dpToPx(30.0f);
            layoutParams.leftMargin = DensityUtils.dpToPx(0.0f);
            layoutParams.rightMargin = DensityUtils.dpToPx(0.0f);
        }
        viewHolder.rankText.setLayoutParams(layoutParams);
        // For positions 3 and up, getRankIcon returns null, which clears any medal background left
        // over from a recycled row.
        viewHolder.rankText.setBackground(rankIcon);
        viewHolder.nameText.setText(score.getNickname());
        // A family id of 0 is treated as having no family, so no badge is shown.
        if (score.getFamily_id() == 0) {
            viewHolder.badgeView.setVisibility(View.GONE);
        } else {
            viewHolder.badgeView.setBadge(score.getFamily_name(), score.getLevel());
        }
        viewHolder.scoreText.setText(score.getScore() + "");
    }

    /**
     * Maps a zero-based position to the medal for first, second or third place; any other position
     * gets null, meaning no background.
     */
    private Drawable getRankIcon(int rank) {
        switch (rank) {
            case 0:
                return context.getResources().getDrawable(R.drawable.icon_score_one);
            case 1:
                return context.getResources().getDrawable(R.drawable.icon_score_two);
            case 2:
                return context.getResources().getDrawable(R.drawable.icon_score_three);
        }
        return null;
    }

    /**
     * Stores the caller's list and appends any padding entries to that same list object. Example:
     * a response with one entry gets two placeholder rows named with the rank_empty string, so
     * positions 0 to 2 all still get their medals.
     */
    public void updateScores(List<FamilyScore> scores) {
        this.scores = scores;
        // Pad the list with placeholder entries so the top three places are always shown
        if (scores.size() < 3) {
            // Number of placeholders needed: 3 for an empty list, 0 once three or more entries
            // exist.
            int i = 3 - scores.size();
            for (int j = 0; j < i; j++) {
                FamilyScore score = new FamilyScore();
                score.setNickname(context.getResources().getString(R.string.rank_empty));
                this.scores.add(score);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the four views of a row, found once when the row is created and reused on every
     * rebind.
     */
    private class ScoreViewHolder extends RecyclerView.ViewHolder {
        public TextView rankText;
        public TextView nameText;
        public TextView scoreText;
        public BadgeLevelView badgeView;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tv_no);
            nameText = itemView.findViewById(R.id.tv_name);
            scoreText = itemView.findViewById(R.id.tv_score);
            badgeView = itemView.findViewById(R.id.ll_badge);
        }
    }
}
