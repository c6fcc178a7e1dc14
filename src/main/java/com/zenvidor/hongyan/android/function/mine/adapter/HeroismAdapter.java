/*
 * Lists the beauties the user gave heroism to, reusing BeautyAdapter's row layout and Holder. The
 * level badge is hidden and the value text shows the heroism amount through a formatted string
 * resource. Data comes through onItems or setData, with null turned into an empty list. A tap on a
 * row opens that beauty's detail page.
 */
package com.zenvidor.hongyan.android.function.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.pagination.ItemsCallback;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.mine.bean.BeautyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauties the user gave heroism to, each with the amount; a tap opens her page. The list
 * shown is the one last handed over (null shows nothing).
 */
public class HeroismAdapter extends RecyclerView.Adapter<BeautyAdapter.Holder> implements ItemsCallback<BeautyBean> {
    private List<BeautyBean> items = new ArrayList<>();

    @Override
    public void onItems(List<BeautyBean> newItems) {
        setData(newItems);
    }

    public void setData(List<BeautyBean> newItems) {
        // Null becomes an empty list, so getItemCount never reads a null list. A non-null list is
        // kept by reference.
        items = newItems != null ? newItems : new ArrayList<BeautyBean>();
        notifyDataSetChanged();
    }

    public void clear() {
        setData(null);
    }

    @Override
    public BeautyAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BeautyAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_beauty_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BeautyAdapter.Holder holder, int position) {
        final BeautyBean bean = items.get(position);
        holder.headerView.setHeaderUrl(bean.getHeader());
        holder.nameText.setText(bean.getNickname());
        // Both visibilities are set on each bind, because a recycled holder keeps whatever it
        // showed last.
        holder.levelIcon.setVisibility(View.GONE);
        holder.valueText.setVisibility(View.VISIBLE);
        // The string resource formats the integer amount, so a haoqizhi of 520 is placed into its
        // placeholder.
        holder.valueText.setText(holder.itemView.getContext().getString(R.string.str_haoqizhi_value, bean.getHaoqizhi()));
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
}
