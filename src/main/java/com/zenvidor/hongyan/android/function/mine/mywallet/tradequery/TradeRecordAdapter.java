/*
 * Binds trade records to list rows, reading them straight from the shared TradeRecordCache by
 * position rather than holding its own copy, so the activity must call notifyDataSetChanged after
 * changing the cache. Each row shows the message, a reformatted time, a plus or minus sign chosen
 * from the record type, the gold amount, and either the gold block or a charge-failed label.
 */
package com.zenvidor.hongyan.android.function.mine.mywallet.tradequery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.mine.bean.TradeRecordBean;
import com.zenvidor.hongyan.android.utils.ImageCropper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TradeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Uses the application context for inflation and resources, so the adapter keeps no reference
     * to an activity.
     */
    private Context context = sfApplication.getContext();

    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    public class TradeRecordViewHolder extends RecyclerView.ViewHolder {
        TextView tradeTime, productName, tradeSign, goldNum, chargeFailed;
        LinearLayout goldLayout;
        public TradeRecordViewHolder(final View view) {
            super(view);
            productName = (TextView) view.findViewById(R.id.tv_tradeProduct);
            tradeSign = (TextView) view.findViewById(R.id.tv_goldTrade);
            goldNum = (TextView) view.findViewById(R.id.tv_goldNum);
            chargeFailed = (TextView) view.findViewById(R.id.tv_charge_failed);
            tradeTime = (TextView) view.findViewById(R.id.tv_tradeTime);
            goldLayout = (LinearLayout) view.findViewById(R.id.ll_tradeGold);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup vg = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_traderecord_list_item, parent, false);
        TradeRecordViewHolder viewHolder = new TradeRecordViewHolder(vg);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A missing list counts as empty, giving 0 rows.
        if (TradeRecordCache.getInstance().getRecords() != null)
            return TradeRecordCache.getInstance().getRecords().size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder == null) return;
        TradeRecordBean bean = TradeRecordCache.getInstance().getRecords()
                .get(position);
        ((TradeRecordViewHolder) viewHolder).productName.setText(bean.getMsg());
        // Dates must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the time view is cleared.
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The parsed time is shown through ImageCropper.formatDate with pattern MM-dd HH:mm,
            // dropping the year and seconds.
            Date item = simpleTimeFormat.parse(bean.getDate());
            ((TradeRecordViewHolder) viewHolder).tradeTime.setText(ImageCropper.formatDate(item, "MM-dd HH:mm"));
        } catch (Exception e) {
            ((TradeRecordViewHolder) viewHolder).tradeTime.setText("");
            e.printStackTrace();
        }
        // Type 500 and below is shown as a deduction in grey and anything above as an addition;
        // e.g. 500 gets the minus flag and 501 the plus flag.
        if (bean.getType() <= 500){
            ((TradeRecordViewHolder) viewHolder).tradeSign.setText(context.getString(R.string.str_minus_flag));
            ((TradeRecordViewHolder) viewHolder).tradeSign.setTextColor(context.getResources().getColor(R.color.mine_font_grey));
        } else {
            ((TradeRecordViewHolder) viewHolder).tradeSign.setText(context.getString(R.string.str_plus_flag));
            ((TradeRecordViewHolder) viewHolder).tradeSign.setTextColor(context.getResources().getColor(R.color.font_yanbi));
        }
        ((TradeRecordViewHolder) viewHolder).goldNum.setText(bean.getGold() + "");
        // A non-blank charge message replaces the gold amount with the failed label. Each branch
        // sets both views because recycled rows keep the visibility left by an earlier record.
        if (bean.getCharge_msg().trim().toString().length() > 0 ) {
            ((TradeRecordViewHolder) viewHolder).chargeFailed.setVisibility(View.VISIBLE);
            ((TradeRecordViewHolder) viewHolder).goldLayout.setVisibility(View.GONE);
        } else {
            ((TradeRecordViewHolder) viewHolder).goldLayout.setVisibility(View.VISIBLE);
            ((TradeRecordViewHolder) viewHolder).chargeFailed.setVisibility(View.GONE);
        }
    }
}
