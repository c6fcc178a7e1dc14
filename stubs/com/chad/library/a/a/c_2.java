// Stand-in for the recycler adapter helper library's view holder (its short-named BaseViewHolder),
// which is not served; written from the callers in this project.
package com.chad.library.a.a;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A view holder that caches the child views it has looked up by id and offers chainable setters.
 */
public class c_2 extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private b_2 adapter;

    public c_2(View view) {
        super(view);
    }

    /** Binds this holder to the adapter that created it. */
    protected c_2 a(b_2 adapter) {
        this.adapter = adapter;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    /** Sets the text of a TextView child. */
    public c_2 a(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /** Sets the image resource of an ImageView child. */
    public c_2 b(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public c_2 setText(int viewId, CharSequence value) {
        return a(viewId, value);
    }

    public c_2 setTextRes(int viewId, int strId) {
        return a(viewId, itemView.getContext().getString(strId));
    }

    public c_2 setImageResource(int viewId, int imageResId) {
        return b(viewId, imageResId);
    }

    /** VISIBLE or INVISIBLE: the view keeps its space. */
    public c_2 setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** VISIBLE or GONE. */
    public c_2 setDisplayed(int viewId, boolean displayed) {
        getView(viewId).setVisibility(displayed ? View.VISIBLE : View.GONE);
        return this;
    }
}
