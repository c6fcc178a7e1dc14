/*
 * Turns a list position into a view type: resolveType returns -255 when the item there is null and
 * otherwise the subclass's getItemType, while the overridden a(T) always returns 0.
 */
package com.renrerel.devkit.recyclerview.registry;

import java.util.List;

public abstract class ItemTypeResolver<T> extends com.chad.library.a.a.h.b_2<T> {
	protected abstract int getItemType(T data, int position);
	
	public final int resolveType(List<T> data, int position) {
		final T item = data.get(position);
		if (item == null) {
			return -255;
		} else {
			return getItemType(item, position);
		}
	}

	@Override
	protected int a(T data) {
		return 0;
	}
}
