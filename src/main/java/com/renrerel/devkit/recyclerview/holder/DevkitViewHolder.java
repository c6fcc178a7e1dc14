/*
 * Base holder for MultiItemAdapter: its overridden a methods return this holder, a(int,
 * CharSequence) passes an empty string in place of a null value, and onAttach, onDetach, onResume
 * and onRecycle are empty hooks for subclasses.
 */
package com.renrerel.devkit.recyclerview.holder;

import android.view.View;

import com.chad.library.a.a.c_2;

public class DevkitViewHolder extends c_2 {
	public DevkitViewHolder(View view) {
		super(view);
	}

	@Override
	protected c_2 a(com.chad.library.a.a.b_2 adapter) {
		super.a(adapter);
		return this;
	}

	@Override
	public c_2 a(int viewId, CharSequence value) {
		super.a(viewId, value == null ? "": value);
		return this;
	}

	/**
	 * Empty hooks. MultiItemAdapter calls onAttach from onViewAttachedToWindow and onDetach from
	 * onDetachedFromRecyclerView.
	 */
	public void onAttach() {

	}
	public void onDetach() {

	}

	public void onResume() {

	}

	public void onRecycle() {

	}
}
