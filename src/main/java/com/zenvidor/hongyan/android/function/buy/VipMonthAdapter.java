/*
 * Supplies one grid cell per plan from the config given to setData, and shows an empty grid until
 * then. Each cell shows either the lifetime text or the month count, the price, and a bonus line
 * that is hidden when empty. The highlight is set through View.setSelected, so the cell layout can
 * style it by selected state.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.cache.CacheManager;

/**
 * The VIP plans in a grid: months, price and bonus text. The selected plan is the index stored in
 * CacheManager's video type by a grid click, or the server's default until one is clicked.
 */
public class VipMonthAdapter extends BaseAdapter {
    private Context context;
    private VIPConfigKlBean config;

    public VipMonthAdapter(Context context) {
        this.context = context;
    }

    public void setData(VIPConfigKlBean config) {
        this.config = config;
        // Makes the grid ask getCount again once the plans arrive.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 while no plans are set, so the grid never calls getItem or getView before
        // setData.
        return config == null || config.getSvip_config() == null ? 0 : config.getSvip_config().size();
    }

    @Override
    public VIPConfigKlBean.SvipConfigBean getItem(int position) {
        // Only called for positions below getCount, which guarantees that config and its list are
        // non-null here.
        return config.getSvip_config().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled cells are reused as they are. That is why every text, visibility and
            // selected state below is set on each call, so nothing from a previous plan is left
            // behind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_month, parent, false);
        }
        VIPConfigKlBean.SvipConfigBean plan = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_vip_month)).setText(plan.getForever_vip() == 1
                ? context.getString(R.string.str_buy_vip_success_forever_descv2)
                : context.getString(R.string.vip_month_count, plan.getMonth()));
        ((TextView) convertView.findViewById(R.id.tv_vip_price)).setText(
                context.getString(R.string.str_rmb_id, "" + plan.getMoney()));
        TextView bonusText = (TextView) convertView.findViewById(R.id.tv_vip_songhuafei);
        // TextUtils.isEmpty treats both null and "" as empty, so a plan without bonus text hides
        // the line.
        bonusText.setVisibility(TextUtils.isEmpty(plan.getSonghuafei()) ? View.GONE : View.VISIBLE);
        bonusText.setText(plan.getSonghuafei());

        // Example: before any click the stored value is -1, so with a default of 2 the cell at
        // position 2 is highlighted. After a click on the first cell the stored 0 moves the
        // highlight there.
        int selected = CacheManager.getInstance(context).getVideoType();
        if (selected < 0) {
            selected = config.getDefault_selected_index();
        }
        convertView.setSelected(position == selected);
        return convertView;
    }
}
