/*
 * Backs the popup list of gift counts a user can pick when sending. The fixed COUNTS table is
 * wrapped once into GiftCountItem objects, and each row shows its item's number.
 */
package com.zenvidor.hongyan.android.function.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * The gift count choices of the send panel's popup, largest first; the last row is 1.
 */
public class GiftCountAdapter extends BaseAdapter {
    /**
     * Row order follows this array, so position 0 shows 520 and position 5 shows 1. Adding a value
     * here adds a row with no other change.
     */
    private static final int[] COUNTS = {520, 188, 99, 66, 10, 1};

    public static class GiftCountItem {
        public final int count;

        GiftCountItem(int count) {
            this.count = count;
        }
    }

    private final LayoutInflater inflater;
    /**
     * Sized from COUNTS so that getCount and getItem stay in step with the table.
     */
    private final GiftCountItem[] items = new GiftCountItem[COUNTS.length];

    public GiftCountAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        for (int i = 0; i < COUNTS.length; i++) {
            items[i] = new GiftCountItem(COUNTS[i]);
        }
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, and a new row is inflated only
        // otherwise. The text is set either way, so a reused row never keeps a stale count.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gift_count, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_gift_count_item)).setText(String.valueOf(items[position].count));
        return convertView;
    }
}
