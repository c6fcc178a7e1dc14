/*
 * Sets the gaps between grid cells. Every row after the first gets the full spacing on top.
 * Horizontal spacing is split so that cells on the outer edges get no outer margin. The spacing is
 * given in dp and converted to px once in the constructor.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvidor.hongyan.android.display.DisplayUtils;

/**
 *  通用的GridLayoutManager 的分隔线
 * */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = DisplayUtils.dpToPx(spacing);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        int left;
        int right;
        // Positions 0 to spanCount - 1 form the first row, so they get no top gap.
        if (position > spanCount - 1) {
            top = spacing;
        }
        // For spanCount above 1 this is true when position % spanCount is 0, the first column.
        // Example: spanCount 3 and spacing 30 px give column 0 left 0 and right 10, column 2 left
        // 10 and right 0, and the middle column 10 on both sides.
        if ((position + spanCount + 1) % spanCount == 1) {
            left = 0;
            right = spacing / spanCount;
        } else if ((position + 1) % spanCount == 0) {
            left = spacing / spanCount;
            right = 0;
        } else {
            left = spacing / spanCount;
            right = spacing / spanCount;
        }
        outRect.set(left, top, right, 0);
    }

}
