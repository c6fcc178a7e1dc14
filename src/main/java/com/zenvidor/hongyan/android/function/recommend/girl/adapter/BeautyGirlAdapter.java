/*
 * Shows a list of BeautyItemBean rows followed by one footer row whose text follows a load state.
 * setItems replaces the whole list and redraws everything. setLoadState and reset redraw only the
 * footer, which always sits at the last position because the count is the item count plus one. Row
 * clicks go to the listener given by setOnItemClickListener, and the footer has no click handler.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐美女的两列格子（view type 0）和整行的加载更多（view type 1）。
 * 加载状态：0 可加载更多，1 加载中，2 失败，3 没有更多。
 */
public class BeautyGirlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GIRL = 0;
    private static final int TYPE_FOOTER = 1;

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    private final Context context;
    private final List<BeautyItemBean> items = new ArrayList<>();
    /**
     * Footer state read in onBindViewHolder: 1 shows the spinner and loading text, 2 the failed
     * text, 3 the no-more text, and any other value the load-more text.
     */
    private int loadState = 0;
    private ItemClickListener itemClickListener;

    public BeautyGirlAdapter(Fragment host, Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not shown; null leaves the list empty and only the footer remains.
     */
    public void setItems(List<BeautyItemBean> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setLoadState(int state) {
        loadState = state;
        // The footer is the last position, so only that row is rebound; with 5 items this is
        // position 5.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Back to the state before any load-more.
     */
    public void reset() {
        setLoadState(0);
    }

    /**
     * The girl at position, or null for the footer row.
     */
    public BeautyItemBean getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still has a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_GIRL : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GIRL ? R.layout.recommend_beauty_item : R.layout.item_list_footer;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_GIRL) {
            BeautyItemBean item = items.get(position);
            ((TextView) view.findViewById(R.id.beauty_item_nickname)).setText(item.getNickname());
            ImageLoader.loadImage(item.getHeader_url(), (ImageView) view.findViewById(R.id.beauty_item_icon));
            view.findViewById(R.id.tv_status).setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reads the position at click time, since the row may have moved after it
                        // was bound.
                        itemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        } else {
            TextView text = (TextView) view.findViewById(R.id.tv_footer_text);
            view.findViewById(R.id.pb_footer).setVisibility(loadState == 1 ? View.VISIBLE : View.GONE);
            text.setText(loadState == 1 ? R.string.str_footer_loading : loadState == 2 ? R.string.str_footer_failed
                    : loadState == 3 ? R.string.str_footer_no_more : R.string.str_footer_more);
        }
    }
}
