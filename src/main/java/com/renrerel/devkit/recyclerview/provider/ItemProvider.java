/*
 * Handles one view type for MultiItemAdapter: it names its type and layout, decides in
 * isForViewType whether an item belongs to it, and fills a row in convert. The adapter calls
 * onAttachAdapter and, when it has a recycler view, attach before registering the provider; on
 * each bind it calls setItem and then convert, and later routes clicks to onClick and onLongClick.
 * items caches the last item bound at each position.
 */
package com.renrerel.devkit.recyclerview.provider;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.renrerel.devkit.recyclerview.DevkitItem;
import com.renrerel.devkit.recyclerview.DevkitRecyclerView;
import com.renrerel.devkit.recyclerview.adapter.MultiItemAdapter;
import com.renrerel.devkit.recyclerview.holder.DevkitViewHolder;

public abstract class ItemProvider<T extends DevkitItem, V extends DevkitViewHolder> {
	protected SparseArray<T> items;
	protected DevkitRecyclerView<T, V> recyclerView;

	/**
	 * Read only in onClick; while null, a click reaches no listener.
	 */
	protected ItemClickListener clickListener;

	public ItemProvider() {
		items = new SparseArray<>();
	}

	public abstract int getItemLayoutId();

	public abstract int getItemViewType();

	public abstract boolean isForViewType(Object item, int position);

	public abstract void convert(Context context, V holder, T item, int position) throws Exception;

	public void onAttachAdapter(MultiItemAdapter<T, V> adapter) {

	}

	public void attach(DevkitRecyclerView<T, V> recyclerView) {
		this.recyclerView = recyclerView;
	}

	public void onClick(Context context, V holder, T item, int position) {
		if (clickListener != null) {
			clickListener.onClick(holder.itemView, item, position);
		}
	}

	public boolean onLongClick(Context context, V holder, T item, int position) {
		return false;
	}
	public void setItem(int position, T data) {
		items.remove(position);
		items.put(position, data);
	}

	/**
	 * Returns null for a position that was never bound.
	 */
	public T getItem(int position) {
		return  items.get(position);
	}

	public interface ItemClickListener<T> {
		void onClick(View v, T item, int position);
	}
}
