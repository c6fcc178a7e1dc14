/*
 * Binds PayChargeBean price options into RecyclerView cells and tracks at most one selected cell.
 * A parallel Boolean list mirrors the data, true only at selectedPosition, and refreshSelection
 * rebuilds it. A click first reports the position to the listener, then selects it and redraws
 * every cell. Each bind hides the three discount views before the discount type switch reveals the
 * ones it needs, so a recycled cell never keeps another option's discount text.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBean;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class GoldPriceAdapter extends RecyclerView.Adapter<GoldPriceAdapter.GoldPriceViewHolder> {
    /**
     * Must have one entry per data item, because onBindViewHolder reads selected.get(position); if
     * the data list changes size, refreshSelection has to run first.
     */
    private List<Boolean> selected = new ArrayList<>();
    private GoldPriceItemClickListener listener;
    /**
     * -1 matches no index, so no cell starts selected.
     */
    private int selectedPosition = -1;
    private Context context;
    private List<PayChargeBean> data;

    public GoldPriceAdapter(Context context, List<PayChargeBean> list) {
        this.context = context;
        this.data = list;
        refreshSelection();
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Example: selectedPosition 2 with four items gives [false, false, true, false]; null or empty
     * data leaves the list empty.
     */
    public void refreshSelection() {
        selected.clear();
        if (data == null || data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); ++i) {
            selected.add(i == this.selectedPosition);
        }
    }

    /**
     * An index outside the data, such as 10 with four items, leaves every cell unselected.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        refreshSelection();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GoldPriceViewHolder holder, int position) {
        // Final copy so the anonymous click handler can capture the position.
        final int pos = position;
        holder.itemView.setBackgroundResource(selected.get(position) ? R.drawable.bg_charge_gold_coin_price_selected : R.drawable.bg_charge_gold_coin_price_item_normal);

        // With no listener set, cells get no click handler, so tapping them neither notifies
        // anyone nor changes the selection.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the selection moves, then setSelectedPosition
                    // rebuilds the flags and redraws all cells.
                    listener.onItemClick(v, pos);
                    setSelectedPosition(pos);
                }
            });
        }

        PayChargeBean bean = data.get(position);
        holder.goldText.setText(MessageFormat.format("{0}", bean.getGold()));
        // The string resource takes the bean's money value as its format argument.
        holder.payNumText.setText(context.getString(R.string.str_rmb_yuan_id, bean.getMoney()));
        holder.goldBackText.setVisibility(View.GONE);
        holder.discountDescText.setVisibility(View.GONE);
        holder.oldMoneyText.setVisibility(View.GONE);
        // Type 1 shows the gold-back text, and types 2 to 4 show the discount description. Type 3
        // also shows the old price with a strike-through and a "¥" prefix. Any other type leaves
        // all three views hidden.
        switch (bean.getDiscount_type()) {
            case 1: {
                holder.goldBackText.setVisibility(View.VISIBLE);
                holder.goldBackText.setText(bean.getDiscount_text());
                break;
            }
            case 2:
            case 3:
            case 4: {
                holder.discountDescText.setVisibility(View.VISIBLE);
                if (bean.getDiscount_type() == 3) {
                    holder.oldMoneyText.setVisibility(View.VISIBLE);
                    holder.oldMoneyText.setText("¥" + bean.getOld_money());
                    holder.oldMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.discountDescText.setText(context.getString(R.string.str_decrease));
                    holder.discountDescText.setVisibility(View.VISIBLE);
                }
                holder.discountDescText.setText(bean.getDiscount_text());
                break;
            }
        }
    }

    @Override
    public GoldPriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attach lets RecyclerView add the cell itself while still using the
        // parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_gold_price_item_large, parent, false);
        return new GoldPriceViewHolder(view);
    }

    /**
     * Looks up the five text views once per created cell so binds reuse them.
     */
    class GoldPriceViewHolder extends RecyclerView.ViewHolder {
        TextView goldText;
        TextView payNumText;
        TextView goldBackText;
        TextView discountDescText;
        TextView oldMoneyText;//原价

        public GoldPriceViewHolder(View itemView) {
            super(itemView);
            goldText = (TextView) itemView.findViewById(R.id.tv_gold_charge);
            payNumText = (TextView) itemView.findViewById(R.id.tv_payNum);
            goldBackText = (TextView) itemView.findViewById(R.id.tv_gold_back);
            discountDescText = (TextView) itemView.findViewById(R.id.tv_discount_desc);
            oldMoneyText = (TextView) itemView.findViewById(R.id.tv_money_old);
        }
    }

    public interface GoldPriceItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Should be set before cells are bound, since onBindViewHolder only attaches click handlers
     * when a listener exists.
     */
    public void setOnItemClickListener(GoldPriceItemClickListener listener) {
        this.listener = listener;
    }
}
