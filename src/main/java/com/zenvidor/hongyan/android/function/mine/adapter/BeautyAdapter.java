/*
 * Shows beauties in a RecyclerView, one row each with avatar, nickname and intimacy badge, and a
 * tap on a row opens her detail page. onItems keeps the list it is given without copying it.
 * addItems appends into whatever list is current, and clear swaps in a fresh empty one. Each of
 * these redraws the whole list. The Holder class is also created and bound by HeroismAdapter.
 */
package com.zenvidor.hongyan.android.function.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.pagination.ItemsCallback;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.mine.bean.BeautyBean;
import com.zenvidor.hongyan.android.image.LevelBadges;
import com.zenvidor.hongyan.android.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * The honey friends: each beauty with her intimacy badge; a tap opens her page. The pager hands
 * over its whole list, which onItems keeps; addItems appends any other list.
 */
public class BeautyAdapter extends RecyclerView.Adapter<BeautyAdapter.Holder> implements ItemsCallback<BeautyBean> {
    /**
     * The list starts empty so that getItemCount works before any data arrives.
     */
    private List<BeautyBean> items = new ArrayList<>();

    @Override
    public void onItems(List<BeautyBean> newItems) {
        // The caller's list is kept by reference, so a later addItems grows that same list.
        // newItems must be non-null, because getItemCount calls items.size().
        items = newItems;
        notifyDataSetChanged();
    }

    public void addItems(List<BeautyBean> newItems) {
        // The identity check stops the list from being appended to itself, which would double
        // every row. Null is ignored, but the view still refreshes.
        if (newItems != null && newItems != items) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_beauty_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BeautyBean bean = items.get(position);
        holder.headerView.setHeaderUrl(bean.getHeader());
        holder.nameText.setText(bean.getNickname());
        // The shared row layout has both a value text and a level icon. This list hides the value
        // and shows the badge on every bind, so a recycled row never keeps the wrong one.
        holder.valueText.setVisibility(View.GONE);
        holder.levelIcon.setVisibility(View.VISIBLE);
        LevelBadges.setLevelBadge(holder.levelIcon, bean.getQinmi_data());
        // Each bind attaches a new listener that captures this row's bean, so a recycled holder
        // opens the beauty now shown in it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GirlDetailActivity.start(v.getContext(), bean.getBeauty_uid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder has package access so that HeroismAdapter can build and bind the same row views.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final HeaderView headerView;
        final TextView nameText;
        final TextView valueText;
        final ImageView levelIcon;

        Holder(View itemView) {
            super(itemView);
            headerView = (HeaderView) itemView.findViewById(R.id.civ_header);
            nameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            levelIcon = (ImageView) itemView.findViewById(R.id.iv_level);
        }
    }
}
