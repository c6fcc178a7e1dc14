package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A header laid over the top of a RecyclerView (its sibling in the layout): the list leaves room
 * for it above its first row and the header scrolls away with the list.
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView recyclerView;
    private int numberOfChildren = -1;
    private int scrolledY;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Attaches the header to the list. alreadyAligned: the layout already places the header over
     * the top of the list (the only way the app uses it).
     */
    public void attachTo(RecyclerView list, boolean alreadyAligned) {
        if (recyclerView == list) {
            list.invalidateItemDecorations();
            return;
        }
        recyclerView = list;
        scrolledY = 0;
        list.addItemDecoration(new HeaderDecoration());
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx == 0 && dy == 0) {
                    scrolledY = recyclerView.computeVerticalScrollOffset();
                } else {
                    scrolledY += dy;
                }
                setTranslationY(-Math.max(scrolledY, 0));
            }
        });
    }

    /** How many items the list holds; with none the list leaves no room for the header. */
    public void setNumberOfChildren(int count) {
        numberOfChildren = count;
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    private class HeaderDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int columns = 1;
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                columns = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            }
            if (numberOfChildren != 0 && position >= 0 && position < columns && getVisibility() != GONE) {
                outRect.top = getHeight() > 0 ? getHeight() : getLayoutParams() != null ? Math.max(getLayoutParams().height, 0) : 0;
            }
        }
    }
}
