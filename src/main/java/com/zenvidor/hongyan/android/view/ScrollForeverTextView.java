package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One line of text that scrolls from the right edge to the left until it has passed out of view,
 * then reports the end, so a caller can show the next message.
 */
public class ScrollForeverTextView extends TextView {

    public interface OnScrollEndListener {
        void onScrollEnd();
    }

    private OnScrollEndListener scrollEndListener;
    private int maxViewWidth;
    /** Pixels moved per frame. */
    private float speed = 2;
    private float offset;
    private boolean scrolling;

    public ScrollForeverTextView(Context context) {
        this(context, null);
    }

    public ScrollForeverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        scrollEndListener = listener;
    }

    /** The width the text scrolls across, in px. */
    public void setMaxViewWidth(int width) {
        maxViewWidth = width;
        setMaxWidth(width);
    }

    /** Speed in dp per frame. */
    public void setScrollSpeed(int dpPerFrame) {
        speed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpPerFrame, getResources().getDisplayMetrics());
    }

    public void setScrollText(CharSequence text) {
        setText(text);
    }

    public void setContent(CharSequence text) {
        setText(text);
    }

    /** Starts the text from the right edge. */
    public void startScroll() {
        offset = viewWidth();
        scrolling = true;
        invalidate();
    }

    public void start() {
        startScroll();
    }

    private int viewWidth() {
        return maxViewWidth > 0 ? maxViewWidth : getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scrolling) {
            scrollTo((int) -offset, 0);
        }
        super.onDraw(canvas);
        if (!scrolling) {
            return;
        }
        offset -= speed;
        float textWidth = getPaint().measureText(getText().toString());
        if (offset < -textWidth) {
            scrolling = false;
            scrollTo(0, 0);
            if (scrollEndListener != null) {
                scrollEndListener.onScrollEnd();
            }
        } else {
            postInvalidateOnAnimation();
        }
    }
}
