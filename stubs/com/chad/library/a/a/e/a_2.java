// Stand-in for the recycler adapter helper library's drag-and-swipe touch callback, which is not
// served; hands on to the support library's ItemTouchHelper.Callback.
package com.chad.library.a.a.e;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Feeds the touch helper's drag and swipe steps to the draggable adapter's hooks.
 */
public class a_2 extends ItemTouchHelper.Callback {
    private final com.chad.library.a.a.a_2 adapter;
    private int dragMoveFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    private int swipeMoveFlags = ItemTouchHelper.END;

    public a_2(com.chad.library.a.a.a_2 adapter) {
        this.adapter = adapter;
    }

    /** Sets the directions a swipe may take. */
    public void a(int swipeMoveFlags) {
        this.swipeMoveFlags = swipeMoveFlags;
    }

    private boolean isLoadRow(RecyclerView.ViewHolder holder) {
        return holder.getItemViewType() == com.chad.library.a.a.b_2.LOADING_VIEW;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return adapter.isSwipeEnabled();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (isLoadRow(viewHolder)) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(dragMoveFlags, swipeMoveFlags);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            adapter.h(viewHolder);
        } else if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            adapter.j(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Any target except the load-more row is accepted, whatever its view type. The library's
        // callback allows a move only between holders of the same view type.
        if (isLoadRow(target)) {
            return false;
        }
        adapter.a(source, target);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.k(viewHolder);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Each end hook runs whenever its mode is on. The library's callback instead uses view
        // tags to check whether a drag or swipe actually began.
        if (adapter.isDragEnabled()) {
            adapter.g(viewHolder);
        }
        if (adapter.isSwipeEnabled()) {
            adapter.i(viewHolder);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            adapter.a(c, viewHolder, dX, dY, isCurrentlyActive);
        }
    }
}
