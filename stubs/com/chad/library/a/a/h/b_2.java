// Stand-in for the recycler adapter helper library's multi-type delegate, which is not served;
// written from the callers in this project.
package com.chad.library.a.a.h;

import android.util.SparseIntArray;

/**
 * Gives each item a view type and each view type a layout.
 */
public abstract class b_2<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    /** The view type of an item. */
    protected abstract int a(T data);

    public final int getItemType(T data) {
        return a(data);
    }

    /** Registers the layout of a view type. */
    public b_2<T> a(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    /** The layout registered for a view type, 0 when none is. */
    public int b(int type) {
        return layouts.get(type);
    }
}
