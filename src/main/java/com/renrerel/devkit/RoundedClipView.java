/*
 * Clips everything this view draws, background included, to a rounded rectangle covering its
 * bounds. The corner radius comes from the rounded_clip_radius attribute, falling back to the
 * dev_rounded_radius dimension, and does not change after construction. The clip path is built in
 * onSizeChanged and rebuilt in draw from the current size before every frame.
 */
package com.renrerel.devkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundedClipView extends View {

    private RectF clipRect = new RectF();
    private Path clipPath = new Path();
    private float radius;

    public RoundedClipView(Context context) {
        super(context, null);
    }

    public RoundedClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedClipView);
        // getDimension returns pixels, so the radius is already scaled for the screen density.
        radius = a.getDimension(R.styleable.RoundedClipView_rounded_clip_radius, getResources().getDimension(R.dimen.dev_rounded_radius));
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving first and restoring to this count afterwards removes the clip once this view is
        // drawn, so it does not carry over to what the parent draws next.
        int sc = canvas.save();
        float width = getWidth();
        float height = getHeight();
        // addRoundRect appends to the path, so without this reset every frame would stack another
        // rectangle onto it.
        clipPath.reset();
        clipRect.set(0, 0, width, height);
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CCW);
        clipPath.close();

        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipRect.set(0, 0, w, h);
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CCW);
        clipPath.close();
    }
}
