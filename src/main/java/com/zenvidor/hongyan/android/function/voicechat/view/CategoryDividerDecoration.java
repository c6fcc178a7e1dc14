/*
 * Draws a thin light grey horizontal line above each RecyclerView child that is currently
 * attached, inset 16 dp from each padded side, without reserving any extra item space.
 */
package com.zenvidor.hongyan.android.function.voicechat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvidor.hongyan.android.utils.DensityUtils;

public class CategoryDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    private int dividerHeight;
    private int dividerMargin;

    public CategoryDividerDecoration(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#FFE1E1E1"));
        dividerHeight = DensityUtils.dpToPx(0.5f);
        dividerMargin = DensityUtils.dpToPx(16);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // offset counts attached children, not adapter items, so only rows laid out on screen get
        // a line.
        int offset = parent.getChildCount();
        int paddingLeft = parent.getPaddingLeft();
        int paddingRight = parent.getWidth() - parent.getPaddingRight();
        // draw a line above every child, inset by the margin on both sides
        for (int position = 0; position < offset; position++) {
            View view = parent.getChildAt(position);
            // The line fills the dividerHeight pixels just above the child's top; since onDraw
            // runs before the children draw, an item view above that paints this area covers the
            // line.
            float top = view.getTop() - dividerHeight;
            float bottom = view.getTop();
            c.drawRect(paddingLeft + dividerMargin, top, paddingRight - dividerMargin, bottom, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
}
