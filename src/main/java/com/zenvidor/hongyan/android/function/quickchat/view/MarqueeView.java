/*
 * A marquee that moves a row of TextViews leftward across the view, one step each tick, on the
 * main-thread handler. setData waits until the view has a width. It then builds enough copies of
 * the texts to span twice that width, starting just off the right edge, and starts the tick loop.
 * Each tick calls scrollItems, which moves every item and lays it out. An item that has fully left
 * on the left is moved back behind its predecessor in the list, so the list cycles as a ring.
 * Attaching and detaching start and stop the loop.
 */
package com.zenvidor.hongyan.android.function.quickchat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends FrameLayout implements Runnable {
    /**
     * The time in milliseconds for an item to cross the view's width. It is read only when setData
     * builds the items, so setDuration must come first.
     */
    private long duration = 5000;
    private ArrayList<MarqueeItem> items = new ArrayList<>();
    /**
     * Ticks per second; the tick delay is 1000 / speedPerSecond ms, about 16 ms at 60.
     */
    private float speedPerSecond = 60;
    /**
     * Pixels each item moves per tick, computed in setData.
     */
    private float step;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int margin = DisplayUtils.dpToPx(50);
    private List<CharSequence> texts = new ArrayList<>();
    private int layoutResId;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Replaces FrameLayout's layout without calling super, so children are placed only by
        // scrollItems; each layout pass also advances the items by one step.
        scrollItems();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!items.isEmpty()) {
            // Cancels any pending tick first, so re-attaching never runs two loops.
            handler.removeCallbacks(this);
            handler.post(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        scrollItems();
        // Re-posts itself one tick later: step is the distance of a 1000 / speedPerSecond ms tick.
        handler.postDelayed(this, (long) (1000 / speedPerSecond));
    }

    public void setData(List<CharSequence> data) {
        texts.clear();
        items.clear();
        texts.addAll(data);
        removeAllViews();
        // Posted so that getWidth() holds the laid-out width when step and start positions are
        // computed.
        post(new Runnable() {
            @Override
            public void run() {
                // Take a width of 1080 and a duration of 5000. Then 1080 / 5000 = 0.216 px/ms,
                // times a 16.67 ms tick, times 0.96, gives about 3.46 px per tick. An item
                // therefore crosses in about 5200 ms.
                step = (float) getWidth() / duration * (1000f / speedPerSecond) * 0.96f;

                float startX = getWidth();
                final int screenWidth = getWidth() * 2;
                float totalWidth = 0;
                // Whole passes over the texts are added until the total reaches twice the width.
                // With a 1080 px view, two 300 px texts and a 150 px margin, that takes three
                // passes: 6 items, 2700 px.
                while (!texts.isEmpty() && totalWidth < screenWidth) {
                    for (CharSequence text : texts) {
                        TextView tv;
                        if (layoutResId != 0) {
                            tv = (TextView) LayoutInflater.from(getContext()).inflate(layoutResId, MarqueeView.this, false);
                        } else {
                            tv = new TextView(getContext());
                        }
                        tv.setText(text);
                        float textWidth = tv.getPaint().measureText(text, 0, text.length());
                        FrameLayout.LayoutParams params = new LayoutParams((int) textWidth, LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        addView(tv, params);
                        items.add(new MarqueeItem(tv, startX, textWidth));
                        startX += margin + textWidth;
                        totalWidth += textWidth + margin;
                    }
                }
                // Requests a layout so the new children are measured before scrollItems uses their
                // measured heights, then restarts the tick loop from a single pending post.
                requestLayout();
                handler.removeCallbacks(MarqueeView.this);
                handler.post(MarqueeView.this);
            }
        });
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setStringData(List<String> data) {
        List<CharSequence> list = new ArrayList<>();
        // Copied because a List<String> cannot be passed where List<CharSequence> is expected.
        list.addAll(data);
        setData(list);
    }

    /**
     * @param layoutRes 使用自定义布局，布局的根View必须是TextView
     */
    public void setViewResId(int layoutRes) {
        this.layoutResId = layoutRes;
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    private void scrollItems() {
        if (items.isEmpty()) {
            return;
        }
        int left = getWidth();
        int right = 0;
        for (int i = 0; i < items.size(); i++) {
            MarqueeItem item = items.get(i);
            // Centres each item vertically using its measured height.
            int top = getHeight() / 2 - item.view.getMeasuredHeight() / 2;
            int bottom = top + item.view.getMeasuredHeight();
            item.x -= step;
            if (item.x + item.width < 0) {
                MarqueeItem lastItem = i == 0 ? items.get(items.size() - 1) : items.get(i - 1);
                // Puts a recycled item one margin after its predecessor in list order; index 0
                // follows the last item.
                item.x = lastItem.x + lastItem.width + margin - step;
                // right = 0 leaves a width of zero or less, so the item is not visible this tick.
                right = 0;
            } else if (item.x < getWidth()) {
                left = (int) item.x;
                right = (int) item.width + left;
            } else {
                right = 0;
            }
            // left keeps the value from the last visible item when this one is hidden; only items
            // with x below getWidth() that have not just been recycled get their own position.
            item.view.layout(left, top, right, bottom);
        }
    }

    private static class MarqueeItem {
        private TextView view;
        private float x;
        private float width;

        /**
         * x is the item's left edge as a float, so fractional steps add up without rounding; width
         * is the measured text width.
         */
        public MarqueeItem(TextView view, float x, float width) {
            this.view = view;
            this.x = x;
            this.width = width;
        }
    }
}
