/*
 * Maps view types to ItemProviders for MultiItemAdapter. register throws on a null provider and
 * ignores any later provider whose type is already taken; getProvider returns null for an unknown
 * type.
 */
package com.renrerel.devkit.recyclerview.registry;

import android.util.SparseArray;

import com.renrerel.devkit.recyclerview.DevkitItem;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

public class ProviderRegistry<T extends DevkitItem> {
	private SparseArray<ItemProvider> providers;
	
	public ProviderRegistry() {
		providers = new SparseArray();
	}

	public void register(ItemProvider provider) {
		if (provider == null) {
			throw new com.chad.library.a.a.h.a_2("ItemProvider can not be null");
		}
		int key = provider.getItemViewType();
		if (providers.get(key) == null) {
			providers.put(key, provider);
		}
	}

	public int getItemType(T data, int position) {
		// Providers are asked in ascending view-type order and the first that accepts wins: with
		// types 2 and 5 both accepting an item, 2 is returned; 0 comes back when none accepts.
		for (int i = 0; i < providers.size(); i++) {
			int key = providers.keyAt(i);
			ItemProvider provider =  providers.get(key);
			if (provider.isForViewType(data, position)) {
				return provider.getItemViewType();
			}
		}
		return 0;
	}
	
	public ItemProvider getProvider(int viewType) {
		return providers.get(viewType);
	}
}
