/*
 * Draws adapter texts as a vertical wheel and turns touches into changes of currentItem. Drag
 * distance collects in scrollOffset. scrollBy converts each half-row crossing into a one-step
 * change through setCurrentItem, which notifies the changing listeners, and release rounds off the
 * leftover offset. The scrolling flag brackets a drag so the scroll listeners hear one start and
 * one finish. onDraw paints from currentItem and scrollOffset alone, so each state change ends in
 * invalidate.
 */
package com.zenvidor.hongyan.android.function.mine.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenvidor.hongyan.android.function.mine.view.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: visibleItems rows with the current item in the middle. Dragging moves
 * the items; on release the wheel settles on the nearest item. A cyclic wheel wraps around at
 * both ends.
 */
public class WheelView extends View {
    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    private boolean cyclic;
    /**
     * Index of the item in the middle row; setCurrentItem and setViewAdapter keep it within
     * 0..count-1.
     */
    private int currentItem;
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<WheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height in pixels, 2.2 times the 17sp text size, shared by measuring, drawing and scroll
     * stepping.
     */
    private final int itemHeight;
    private final int touchSlop;
    private float lastY;
    /**
     * Pixel shift of the drawn rows from their resting place; scrollBy keeps it within about half
     * a row, and release sets it back to zero.
     */
    private float scrollOffset;
    /**
     * True from the first move past touchSlop until release; decides whether an up event settles a
     * drag or acts as a tap.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffdddddd);
        itemHeight = (int) (textSize * 2.2f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // Clamps currentItem into the new adapter's range without notifying listeners; an empty
        // adapter gives 0.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            // On a non-cyclic wheel an out-of-range index is ignored and listeners are not told.
            if (!cyclic) {
                return;
            }
            // Wraps a cyclic index, negatives included: with 10 items, -1 becomes 9 and 12 becomes
            // 2.
            index = ((index % count) + count) % count;
        }
        // Listeners hear only real changes; setting the same item just redraws.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (WheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height fits visibleItems rows plus padding; e.g. 5 rows of 80px ask for
        // 400px, which the parent's spec may still override.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int centerY = getHeight() / 2;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        // One extra row is drawn above and one below the visible count, so a row sliding in during
        // a drag is already painted; with 5 visible items i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        // Centres the text vertically on the middle row (ascent is negative), then shifts every
        // row by the drag offset.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2 + scrollOffset;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            // Only the settled middle item is black; during a drag every row is gray.
            textPaint.setColor(i == 0 && scrollOffset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, baseline + i * itemHeight, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // Moves under touchSlop are swallowed without updating lastY, so small jitters add
                // up from the down point until they pass the slop.
                if (!scrolling && Math.abs(dy) < touchSlop) {
                    return true;
                }
                if (!scrolling) {
                    scrolling = true;
                    for (WheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                lastY = event.getY();
                scrollBy(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    // Settle on the nearest item.
                    int steps = Math.round(scrollOffset / itemHeight);
                    scrollOffset = 0;
                    setCurrentItem(currentItem - steps);
                    scrolling = false;
                    invalidate();
                    for (WheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap above or below the middle moves one item that way.
                    int steps = (int) Math.floor((event.getY() - getHeight() / 2f + itemHeight / 2f) / itemHeight);
                    // A tap on the middle row changes nothing and raises no finish event.
                    if (steps != 0) {
                        setCurrentItem(currentItem + steps);
                        for (WheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingFinished(this);
                        }
                    }
                }
                return true;
        }
        // Actions not handled above get the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Moves the drawing by dy; each whole item passed moves the current item, a non-cyclic wheel
     * stopping at its ends.
     */
    private void scrollBy(float dy) {
        scrollOffset += dy;
        int count = getItemsCount();
        // Pulling down past half a row brings the previous item to the middle; on a cyclic wheel
        // the first item wraps to the last.
        while (scrollOffset > itemHeight / 2f) {
            if (!cyclic && currentItem == 0) {
                // At the first item of a non-cyclic wheel the offset is held at half a row, so the
                // drag stops there.
                scrollOffset = Math.min(scrollOffset, itemHeight / 2f);
                break;
            }
            scrollOffset -= itemHeight;
            setCurrentItem(currentItem == 0 ? count - 1 : currentItem - 1);
        }
        // Pushing up past half a row brings the next item to the middle; on a cyclic wheel the
        // last item wraps to the first.
        while (scrollOffset < -itemHeight / 2f) {
            if (!cyclic && currentItem == count - 1) {
                // At the last item of a non-cyclic wheel the offset is held at minus half a row.
                scrollOffset = Math.max(scrollOffset, -itemHeight / 2f);
                break;
            }
            scrollOffset += itemHeight;
            setCurrentItem(currentItem == count - 1 ? 0 : currentItem + 1);
        }
        invalidate();
    }
}
