/*
 * Shows profit entries from a MyProfitChildItemBean as RecyclerView rows with a top and a bottom
 * text on each side. setData swaps in a new bean and redraws all rows. onBindViewHolder reads the
 * entry at each position; when a bottom text is null or empty it hides that view and centers the
 * matching top text vertically. Otherwise it shows the bottom text and drops the centering. A
 * click on a row's container passes that row's entry to the listener.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.buy.bean.MyProfitChildItemBean;
import com.zenvidor.hongyan.android.function.buy.bean.MyProfitSingleItemBean;

public class MyProfitChildAdapter extends RecyclerView.Adapter<MyProfitChildAdapter.ProfitChildViewHolder> {
    private MyProfitChildAdapter.ProfitItemClickListener listener;
    /**
     * Starts with an empty bean so getItemCount can answer before setData is called.
     */
    private MyProfitChildItemBean profitData = new MyProfitChildItemBean();

    @Override
    public int getItemCount() {
        // The row count is the bean's entry list size, so rows and entries always match one to
        // one.
        return profitData.getDatasSingleItemBeanListSize();
    }


    public interface ProfitItemClickListener {
        void onItemClick(View view, MyProfitSingleItemBean singleItem);
    }

    @Override
    public void onBindViewHolder(ProfitChildViewHolder holder, int position) {
        if (holder == null) {
            if (profitData.getDatasSingleItemBeanListSize() == 0)
                return;
        }

        // Copied for the click handler; the entry is looked up at click time from whatever bean
        // profitData holds then.
        int pos = position;
        // With no listener set, rows get no click handler at all.
        if (listener != null) {
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, profitData.getDatasSingleItemBeanList().get(pos));
                }
            });
        }
        holder.rightTopText.setText(profitData.getDatasSingleItemBeanList().get(position).getRightTopStr());
        holder.leftTopText.setText(profitData.getDatasSingleItemBeanList().get(position).getLeftTopStr());
        // A bottom text counts as present only when it is non-null and not "".
        if (profitData.getDatasSingleItemBeanList().get(position).getRightBottomStr() != null && !profitData.getDatasSingleItemBeanList().get(position).getRightBottomStr().equals("")) {
            holder.rightBottomText.setText(profitData.getDatasSingleItemBeanList().get(position).getRightBottomStr());
            holder.rightBottomText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rightTopText.getLayoutParams();
            // Passing 0 as the anchor removes CENTER_VERTICAL, so the top text sits at the top
            // above the shown bottom text.
            lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            holder.rightTopText.setLayoutParams(lp);
        } else {
            holder.rightBottomText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rightTopText.getLayoutParams();
            // Both branches set the rule explicitly because recycled rows keep the layout params
            // from their previous binding.
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.rightTopText.setLayoutParams(lp);
        }

        // Same rule for the left column: the left bottom text decides whether the left top text is
        // centered.
        if (profitData.getDatasSingleItemBeanList().get(position).getLeftBottomStr() != null && !profitData.getDatasSingleItemBeanList().get(position).getLeftBottomStr().equals("")) {
            holder.leftBottomText.setText(profitData.getDatasSingleItemBeanList().get(position).getLeftBottomStr());
            holder.leftBottomText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.leftTopText.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            holder.leftTopText.setLayoutParams(lp);
        } else {
            holder.leftBottomText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.leftTopText.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.leftTopText.setLayoutParams(lp);
        }


    }

    @Override
    public ProfitChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflated without attaching, since RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.myprofit_childlist_item, parent, false);
        return new ProfitChildViewHolder(view);
    }

    class ProfitChildViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlContainer;
        private TextView rightTopText;
        private TextView rightBottomText;
        private TextView leftTopText;
        private TextView leftBottomText;

        public ProfitChildViewHolder(View v) {
            super(v);
            rlContainer = (RelativeLayout) v.findViewById(R.id.rl_container);
            rightTopText = (TextView) v.findViewById(R.id.right_top_tv);
            leftTopText = (TextView) v.findViewById(R.id.left_top_tv);
            rightBottomText = (TextView) v.findViewById(R.id.right_bottom_tv);
            leftBottomText = (TextView) v.findViewById(R.id.left_bottom_tv);
        }

    }

    public void setData(MyProfitChildItemBean data) {
        if (this.profitData == null) {
            profitData = new MyProfitChildItemBean();
        }
        // Keeps a reference to the caller's bean rather than a copy, and notifyDataSetChanged
        // rebinds every row from it.
        this.profitData = data;
        notifyDataSetChanged();
    }
}
