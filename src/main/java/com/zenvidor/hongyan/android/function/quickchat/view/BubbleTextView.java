/*
 * Draws its own speech-bubble background under the text: a rounded rectangle with a small triangle
 * below it pointing down, both filled with bubbleColor. The arrow sits in a strip at the bottom
 * whose height is the difference between the bottom and top padding. The rectangle is rebuilt on
 * every layout and the arrow path on every size change, and onDraw paints both before the text.
 */
package com.zenvidor.hongyan.android.function.quickchat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zenvidor.hongyan.android.display.DisplayUtils;

public class BubbleTextView extends AppCompatTextView {
    private int paddingDiff;
    private int offsetX;
    private RectF bubbleRect;
    private Path arrowPath;
    private int bubbleColor = Color.parseColor("#fe74a2");
    private Paint bubblePaint;
    private Paint arrowPaint;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bubblePaint = new Paint();
        bubblePaint.setColor(bubbleColor);
        bubblePaint.setAntiAlias(true);

        arrowPaint = new Paint();
        arrowPaint.setColor(bubbleColor);
        arrowPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bubbleRect, DisplayUtils.dpToPx(13), DisplayUtils.dpToPx(13), bubblePaint);
        canvas.drawPath(arrowPath, arrowPaint);
        // Called last so the text is painted over the bubble shapes.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With a top padding of 10 and a bottom padding of 30, the rectangle stops 20 px above the
        // bottom, leaving that strip for the arrow.
        paddingDiff = Math.abs(getPaddingBottom() - getPaddingTop());
        bubbleRect = new RectF(0, 0, getWidth(), getHeight() - paddingDiff);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int arrowWidth = DisplayUtils.dpToPx(12);
        arrowPath = new Path();
        // Centres a dpToPx(12)-wide base, shifted by offsetX. If dpToPx(12) is 36 on a 200 px-wide
        // view, the base runs from 82 to 118.
        int arrLeft = getWidth() / 2 - arrowWidth / 2 + offsetX;
        int arrRight = arrLeft + arrowWidth;
        paddingDiff = Math.abs(getPaddingBottom() - getPaddingTop());
        int arrBtm = getHeight() - paddingDiff;
        // This equals getHeight(), so the arrow's tip touches the view's bottom edge, dpToPx(4)
        // left of the base's right end.
        int arrTop = arrBtm + paddingDiff;
        arrowPath.moveTo(arrLeft, arrBtm);
        arrowPath.lineTo(arrRight, arrBtm);
        arrowPath.lineTo(arrRight - DisplayUtils.dpToPx(4), arrTop);
        arrowPath.close();
    }

    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so the View's own background stays as it was and the colour reaches
        // only the two paints.
        bubbleColor = color;
        bubblePaint.setColor(color);
        arrowPaint.setColor(bubbleColor);
    }

    public void setOffsetX(int offset) {
        // Read only while the arrow path is built in onSizeChanged, so a new offset shows after
        // the next size change.
        this.offsetX = offset;
    }
}
