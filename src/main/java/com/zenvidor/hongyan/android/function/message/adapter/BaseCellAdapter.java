package com.zenvidor.hongyan.android.function.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List or grid adapter over one list of items: subclasses create a cell view (createView) and fill
 * it (bindView); recycled cells are filled again.
 */
public abstract class BaseCellAdapter<T> extends BaseAdapter {
    protected Context context;
    private final List<T> data = new ArrayList<>();

    public BaseCellAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the items; null empties the adapter.
     */
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void updateData(List<T> list) {
        setData(list);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createView(context, getItemViewType(position), parent);
        bindView(view, position, data.get(position));
        return view;
    }

    protected abstract View createView(Context context, int type, ViewGroup parent);

    protected abstract void bindView(View view, int position, T data);
}
