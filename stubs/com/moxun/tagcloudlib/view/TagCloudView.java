// Stand-in for moxun tagcloudlib (not served): the adapter's tags placed evenly on a sphere that
// turns slowly; tags at the back are drawn smaller and fainter. a(x, y) sets how fast the sphere
// turns about its two axes (degrees per frame).
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts each adapter tag on a point of the unit sphere, turns every point while either speed is
 * nonzero and lays tags out from the turned points. It has no touch handling, unlike the library's
 * view, which the user can drag to turn.
 */
public class TagCloudView extends ViewGroup implements Runnable {

    private d_2 adapter;
    private float[][] points = new float[0][];
    private float speedX = 0.5f;
    private float speedY = 0.5f;

    public TagCloudView(Context context) {
        this(context, null);
    }

    /**
     * attrs reach only ViewGroup, so no cloud attributes such as radius or scroll speed are read
     * from XML, unlike the library's view.
     */
    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(d_2 adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        removeAllViews();
        int count = adapter.a();
        points = new float[count][];
        for (int i = 0; i < count; i++) {
            addView(adapter.a(getContext(), i, this));
            // Points spread evenly over the unit sphere (golden angle spiral).
            double y = count == 1 ? 0 : 1 - 2.0 * i / (count - 1);
            double r = Math.sqrt(1 - y * y);
            double theta = i * Math.PI * (3 - Math.sqrt(5));
            points[i] = new float[]{(float) (Math.cos(theta) * r), (float) y, (float) (Math.sin(theta) * r)};
        }
        requestLayout();
    }

    /** Turning speed about the x and y axes, in degrees per frame. */
    public void a(float x, float y) {
        speedX = x;
        speedY = y;
        removeCallbacks(this);
        post(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        double ax = Math.toRadians(speedX);
        double ay = Math.toRadians(speedY);
        for (float[] p : points) {
            double y1 = p[1] * Math.cos(ax) - p[2] * Math.sin(ax);
            double z1 = p[1] * Math.sin(ax) + p[2] * Math.cos(ax);
            double x2 = p[0] * Math.cos(ay) + z1 * Math.sin(ay);
            double z2 = -p[0] * Math.sin(ay) + z1 * Math.cos(ay);
            p[0] = (float) x2;
            p[1] = (float) y1;
            p[2] = (float) z2;
        }
        requestLayout();
        if (speedX != 0 || speedY != 0) {
            postDelayed(this, 16);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        float radius = Math.min(cx, cy) * 0.75f;
        for (int i = 0; i < getChildCount() && i < points.length; i++) {
            View child = getChildAt(i);
            float[] p = points[i];
            // Depth 0 (back) to 1 (front).
            float depth = (p[2] + 1) / 2;
            float scale = 0.5f + 0.5f * depth;
            int x = (int) (cx + p[0] * radius);
            int y = (int) (cy + p[1] * radius);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setZ(depth);
            if (adapter != null) {
                adapter.a(child, i, 0.3f + 0.7f * depth);
            }
        }
    }
}
