/*
 * After the cells are drawn, draws a one-pixel line along the right and bottom edges of each
 * visible cell. The right line of last-column cells and the bottom line of last-row cells are
 * skipped when the matching flag is cleared. Both flags start true, and each setter redraws.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView with thin lines between its cells; the lines along its right and bottom edges are
 * drawn only when asked for.
 */
public class LineGridView extends GridView {

    private final Paint linePaint = new Paint();
    private boolean drawRightBorder = true;
    private boolean drawBottomBorder = true;

    public LineGridView(Context context) {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#1AFFFFFF"));
        linePaint.setStrokeWidth(1);
    }

    public void setDrawRightBorder(boolean draw) {
        drawRightBorder = draw;
        invalidate();
    }

    public void setDrawBottomBorder(boolean draw) {
        drawBottomBorder = draw;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the lines lie over them.
        super.dispatchDraw(canvas);
        int columns = getNumColumns();
        if (columns <= 0) {
            return;
        }
        int count = getChildCount();
        // The row count is rounded up: 7 cells in 3 columns give (7 + 2) / 3 = 3 rows.
        int rows = (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            View cell = getChildAt(i);
            // With 3 columns, index 2 gives 3 % 3 == 0 (last column), and index 6 gives 6 / 3 == 2
            // == rows - 1 (last row).
            boolean lastColumn = (i + 1) % columns == 0;
            boolean lastRow = i / columns == rows - 1;
            if (!lastColumn || drawRightBorder) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            }
            if (!lastRow || drawBottomBorder) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
            }
        }
    }
}
