/*
 * Draws a round countdown button: a filled circle, a white ring that shrinks clockwise over three
 * seconds, a number in the center and a label below it. Calling start runs a ValueAnimator from 0
 * to 1. Each frame narrows the ring's arc and moves a hidden count from 10 down to 0. When that
 * count reaches 0, the registered TimerFinishListener is told. The ring bounds are computed in
 * onSizeChanged and used by draw. The animator is cancelled when the view leaves its window.
 */
package com.zenvidor.hongyan.android.function.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.TextViewUtils;

public class RepeatSendButton extends View {
    /**
     * Hidden countdown value, 10 at start and 0 at the end. It is never drawn, and each change to
     * it goes through setCurrentCount.
     */
    private int count = 10;
    /**
     * Text drawn in the center; start sets it to its price argument, so it is empty until start is
     * called.
     */
    private String countText = "";
    private Paint backgroundPaint;
    private Paint ringPaint;
    private TextPaint numberPaint;
    private TextPaint labelPaint;
    private int ringInset;
    private RectF arcBounds;
    /**
     * The angle -90 is twelve o'clock, so the ring starts as a full circle from the top; the
     * animator moves the start clockwise while the sweep shrinks by the same amount.
     */
    private int startAngle = -90;
    private int sweepAngle = 360;
    private int textGap;
    private ValueAnimator animator;
    private TimerFinishListener finishListener;
    private String label;

    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            count--;
            setCurrentCount(count);
            if (count == 0) {
                cancelTimer();
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }
    };

    public RepeatSendButton(Context context) {
        super(context);
        initPaints();
    }

    public RepeatSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RepeatSendButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.title_bar_background));

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(DensityUtils.dpToPx(2.0F));
        ringPaint.setStyle(Paint.Style.STROKE);

        numberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setAntiAlias(true);
        numberPaint.setTextSize(DensityUtils.dpToPx(16.0F));
        numberPaint.setColor(Color.WHITE);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(DensityUtils.dpToPx(12.0F));
        labelPaint.setColor(Color.WHITE);

        ringInset = DensityUtils.dpToPx(4.0F);
        textGap = DensityUtils.dpToPx(5.0F);

        label = getResources().getString(R.string.send_repeat);
    }

    /**
     * Notifies the listener whenever the new value is 0. This runs on every call, including the
     * last animation frame and the handler path, not only once per run.
     */
    private void setCurrentCount(int count) {
        this.count = count;
        if (count == 0 && finishListener != null) {
            finishListener.onFinish();
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Nothing is drawn until the view has a size; arcBounds is only created in onSizeChanged.
        if (width > 0 && height > 0) {
            canvas.drawCircle(width / 2, height / 2, width / 2, backgroundPaint);
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, ringPaint);
            int labelWidth = (int) TextViewUtils.measureTextWidth(labelPaint, label);
            int labelHeight = (int) TextViewUtils.getTextHeight(labelPaint);
            int numberWidth = (int) TextViewUtils.measureTextWidth(numberPaint, countText);
            int numberHeight = (int) TextViewUtils.getTextHeight(numberPaint);
            int centerTextsHeight = numberHeight + labelHeight;
            int gapsHeight = textGap;
            // The number and label plus the gap form one block centered vertically, and the first
            // baseline sits one number height below the block top. For example, with height 100,
            // numberHeight 20, labelHeight 15 and gap 5: (100-5-35)/2 = 30, so the number baseline
            // is at 50.
            int numberTop = numberHeight + (height - gapsHeight - centerTextsHeight) / 2;
            canvas.drawText(countText, (width - numberWidth) / 2, numberTop, numberPaint);
            // Continuing the example, the label baseline is 50+5+15 = 70, the bottom of the
            // centered block.
            int labelTop = numberTop + textGap + labelHeight;
            canvas.drawText(label, (width - labelWidth) / 2, labelTop, labelPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cast binds before the division, so a 2dp stroke of, say, 6px gives inset 3. Adding
        // ringInset keeps the whole stroke width inside the view and leaves a margin from the
        // background edge.
        int inset = (int) ringPaint.getStrokeWidth() / 2;
        arcBounds = new RectF(
                inset + ringInset,
                inset + ringInset,
                w - ringInset - inset,
                h - ringInset - inset);

    }

    public void setOnTimerFinishListener(TimerFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * Ends the countdown early and reports completion at once, as if the count had reached 0.
     */
    public void finish() {
        cancelTimer();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * Replaces the label until the next start, which restores the repeat-send text.
     */
    public void showLimitText() {
        label = getResources().getString(R.string.send_limit);
        invalidate();
    }

    public void cancelTimer() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void start(int price) {
        // Resets the count before the old animator is cancelled, so a restart always begins from
        // 10. The listener is not triggered here because 10 is not 0.
        setCurrentCount(10);
        cancelTimer();
        label = getResources().getString(R.string.send_repeat);
        countText = Integer.toString(price);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // At value 0.5: delta is 180, the start angle is 90 and the sweep is 180, so half
                // the ring remains.
                int delta = (int) (value * 360);
                startAngle = delta - 90;
                sweepAngle = 360 - delta;
                // Maps progress onto 10..0. At value 0.5 this gives 5; count only reaches 0 on the
                // final frame, where the value is 1.
                int next = Math.round((1.0F - value) * 10.0F);
                if (next != count) {
                    setCurrentCount(next);
                }
                invalidate();
            }
        });
        animator.setTarget(this);
        animator.start();
    }


}
