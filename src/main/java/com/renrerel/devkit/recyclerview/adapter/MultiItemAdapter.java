/*
 * Adapter for a list whose rows come in several types, each handled by its own ItemProvider. Setup
 * registers every non-null provider in a ProviderRegistry and installs an ItemTypeResolver that
 * asks that registry, so g(position) turns each item into the view type of the first provider that
 * accepts it. When a row binds, a(K, T) looks up the provider for the holder's view type, stores
 * the item on it, lets it fill the row and wires click and long-click back to it. Holders made in
 * a(View) stay in boundHolders until the adapter is detached, and the animating and moving flags
 * feed isBusy.
 */
package com.renrerel.devkit.recyclerview.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.renrerel.devkit.recyclerview.DevkitItem;
import com.renrerel.devkit.recyclerview.DevkitRecyclerView;
import com.renrerel.devkit.recyclerview.HolderCreator;
import com.renrerel.devkit.recyclerview.holder.DevkitViewHolder;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;
import com.renrerel.devkit.recyclerview.registry.ItemTypeResolver;
import com.renrerel.devkit.recyclerview.registry.ProviderRegistry;

import java.util.ArrayList;
import java.util.List;

public class MultiItemAdapter<T extends DevkitItem, K extends DevkitViewHolder> extends com.chad.library.a.a.a_2<T, K> {
	/**
	 * Keyed by view type; the resolver built in setup reads this field on every type lookup, so it
	 * must exist before any lookup runs.
	 */
	private ProviderRegistry providerRegistry;
	private HolderCreator<K> viewHolderCreator;
	/**
	 * Filled by a(View) and emptied only in onDetachedFromRecyclerView.
	 */
	private List<K> boundHolders;
	private boolean animating;
	private boolean moving;

	public MultiItemAdapter(HolderCreator<K> viewHolderCreator, DevkitRecyclerView<T, K> recyclerView, ItemProvider... providers) {
		super(new ArrayList<>());
		setup(viewHolderCreator, recyclerView, providers);
	}

	/**
	 * Runs once from the constructor, so the registry and holder list exist before any type lookup
	 * or holder creation can reach them.
	 */
	private void setup(HolderCreator<K> viewHolderCreator, DevkitRecyclerView<T, K> recyclerView, ItemProvider... providers) {
		providerRegistry = new ProviderRegistry();
		boundHolders = new ArrayList<>();
		this.viewHolderCreator = viewHolderCreator;
		d(true);

		a(new ItemTypeResolver<T>() {
			@Override
			protected int getItemType(T data, int position) {
				return providerRegistry.getItemType(data, position);
			}
		});

		// Providers are handled in array order: null entries are skipped, attach is called only
		// when recyclerView is non-null, and the registry keeps only the first provider given for
		// a view type.
		for (int i = 0; i < providers.length; i++) {
			ItemProvider provider =  providers[i];
			if (provider != null) {
				provider.onAttachAdapter(MultiItemAdapter.this);
				if (recyclerView != null) {
					provider.attach(recyclerView);
				}
				providerRegistry.register(provider);
				k().a(provider.getItemViewType(), provider.getItemLayoutId());
			}
		}
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		if (boundHolders != null) {
			for (int i = 0; i < boundHolders.size(); i++) {
				// Each tracked holder gets onDetach, then the list is emptied so the same holders
				// are not notified again on a later detach.
				boundHolders.get(i).onDetach();
			}
			boundHolders.clear();
		}
	}

	@Override
	protected int g(int position) {
		if (k() != null) {
			// The cast relies on k() returning the ItemTypeResolver installed in setup;
			// resolveType gives -255 for a null item and otherwise the registry's answer, which is
			// 0 when no provider accepts the item.
			return ((ItemTypeResolver) k()).resolveType(A, position);
		}
		return super.g(position);
	}

	@Override
	public void h(RecyclerView.ViewHolder holder) {
		// Set here and cleared in g(RecyclerView.ViewHolder); isBusy reads it together with moving.
		animating = true;
		super.h(holder);
	}

	@Override
	public void i(RecyclerView.ViewHolder holder) {
		super.i(holder);
		moving = false;
	}

	@Override
	public void j(RecyclerView.ViewHolder holder) {
		super.j(holder);
		moving = true;
	}

	@Override
	public void k(RecyclerView.ViewHolder holder) {
		super.k(holder);
		moving = false;
	}

	@Override
	public void g(RecyclerView.ViewHolder holder) {
		animating = false;
		super.g(holder);
	}

	@Override
	protected void a(final K holder, final T item) {
		// Exceptions from setItem or convert are printed and swallowed, and the row is then left
		// without click listeners.
		final ItemProvider provider = providerRegistry.getProvider(holder.getItemViewType());
		// Worked example: layout position 3 with h() of 1 gives position 2.
		final int position = holder.getLayoutPosition() - h();
		final Context context = holder.itemView.getContext();
		final View itemView = holder.itemView;

		try {
			// setItem runs first so the provider's getItem(position) already returns this item
			// inside convert. If no provider is registered for the holder's view type, provider is
			// null and the exception raised here is caught below like any other.
			provider.setItem(position, item);
			provider.convert(context, holder, item, position);
		}catch (Exception e) {
			e.printStackTrace();
			itemView.setOnClickListener(null);
			itemView.setOnLongClickListener(null);
			return;
		}

		// Both listeners reuse the provider, holder, item and position captured during this bind.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				provider.onClick(context, holder, item, position);
			}
		});

		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returns the provider's result, false by default, which tells the view the long
				// click was not consumed.
				return provider.onLongClick(context, holder, item, position);
			}
		});
	}

	@Override
	protected View a(int viewType, ViewGroup parent) {
		return super.a(viewType, parent);
	}

	@Override
	protected K a(View view) {
		K holder = viewHolderCreator.createHolder(view);
		// Every holder the adapter creates is recorded here, which is how
		// onDetachedFromRecyclerView reaches them.
		boundHolders.add(holder);
		return holder;
	}

	/**
	 * True while either flag is set: moving is set by j and by the a(Canvas, ...) callback and
	 * cleared by i and k; animating is also set by a(oldHolder, newHolder).
	 */
	public boolean isBusy() {
		return animating || moving;
	}

	@Override
	public void a(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
		// Like h(holder), marks an animation as running; only g(holder) clears the flag.
		animating = true;
		super.a(oldHolder, newHolder);
	}

	@Override
	public void a(Canvas c, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
		super.a(c, viewHolder, dX, dY, isCurrentlyActive);
		// Set after the superclass call on every invocation, whatever isCurrentlyActive is.
		moving = true;
	}

	@Override
	public void onViewAttachedToWindow(K holder) {
		super.onViewAttachedToWindow(holder);
		// Runs on each attach to the window, so a holder may get onAttach many times, while
		// onDetach comes only when the adapter leaves its RecyclerView.
		holder.onAttach();
		Log.d(com.chad.library.a.a.b_2.L, "" + holder);
	}
}
