// Stand-in for the recycler adapter helper library's draggable adapter, which is not served;
// written from the callers in this project.
package com.chad.library.a.a;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * Adds drag and swipe to the base adapter: the touch callback reports each step through the
 * hooks below, which move or remove the data item and tell the listeners.
 */
public abstract class a_2<T, K extends c_2> extends b_2<T, K> {
    private ItemTouchHelper touchHelper;
    private com.chad.library.a.a.f.a_2 dragListener;
    private com.chad.library.a.a.f.b_2 swipeListener;
    private boolean dragEnabled;
    private boolean swipeEnabled;

    public a_2(List<T> data) {
        super(data);
    }

    /** Turns dragging on with the helper that drives it. */
    public void a(ItemTouchHelper itemTouchHelper) {
        touchHelper = itemTouchHelper;
        dragEnabled = true;
    }

    public void a(com.chad.library.a.a.f.a_2 listener) {
        dragListener = listener;
    }

    public void a(com.chad.library.a.a.f.b_2 listener) {
        swipeListener = listener;
    }

    /** Turns swiping on. */
    public void w() {
        swipeEnabled = true;
    }

    public boolean isDragEnabled() {
        return dragEnabled && touchHelper != null;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    private int dataPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition() - h();
    }

    /** A drag starts. */
    public void h(RecyclerView.ViewHolder holder) {
        if (dragListener != null) {
            dragListener.a(holder, dataPosition(holder));
        }
    }

    /** A dragged item passes over another: the data items swap places. */
    public void a(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = dataPosition(source);
        int to = dataPosition(target);
        if (from >= 0 && to >= 0 && from < A.size() && to < A.size()) {
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(A, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(A, i, i - 1);
                }
            }
            notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        }
        if (dragListener != null) {
            dragListener.a(source, from, target, to);
        }
    }

    /** A drag ends. */
    public void g(RecyclerView.ViewHolder holder) {
        if (dragListener != null) {
            dragListener.b(holder, dataPosition(holder));
        }
    }

    /** A swipe starts. */
    public void j(RecyclerView.ViewHolder holder) {
        if (swipeListener != null) {
            swipeListener.a(holder, dataPosition(holder));
        }
    }

    /** A swipe is let go without removing the item. */
    public void i(RecyclerView.ViewHolder holder) {
        if (swipeListener != null) {
            swipeListener.b(holder, dataPosition(holder));
        }
    }

    /** An item was swiped away: it leaves the data. */
    public void k(RecyclerView.ViewHolder holder) {
        int pos = dataPosition(holder);
        if (pos >= 0 && pos < A.size()) {
            A.remove(pos);
            notifyItemRemoved(holder.getAdapterPosition());
        }
        if (swipeListener != null) {
            swipeListener.c(holder, pos);
        }
    }

    /** A swiped item moves under the finger. */
    public void a(Canvas c, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
    }
}
