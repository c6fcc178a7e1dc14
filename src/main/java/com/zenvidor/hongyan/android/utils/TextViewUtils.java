/*
 * Small text helpers that measure width and line height with a Paint, color the first occurrence
 * of a substring, and set a TextView's color and enabled state together.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextViewUtils {

    // 测量文本的宽度
    public static float measureTextWidth(TextPaint tp, String txt) {
        return tp.measureText(txt);
    }

    // 获取字体高度
    public static float getTextHeight(Paint mTextPaint) {
        Paint.FontMetrics fmPaint = mTextPaint.getFontMetrics();
        // ascent is negative above the baseline, so descent minus ascent gives the full font
        // height; ascent -20 and descent 5 give 25.
        return fmPaint.descent - fmPaint.ascent;

    }

    public static SpannableStringBuilder highlightText(Context context,
                                                       String text,
                                                       String highlight,
                                                       int resId) {
        // With nothing to highlight, or no match, the text comes back unstyled in a new builder.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(highlight)) {
            return new SpannableStringBuilder(text);
        }
        if (!text.contains(highlight)) {
            return new SpannableStringBuilder(text);
        }

        // Only the first occurrence is colored; later matches stay plain.
        int startIndex = text.indexOf(highlight);
        int stopIndex = startIndex + highlight.length();

        SpannableStringBuilder style = new SpannableStringBuilder(text);

        int color = context.getResources().getColor(resId);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the colored range.
        style.setSpan(colorSpan, startIndex, stopIndex, Spannable
            .SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;
    }

    public static void setTextColorAndEnabled(Context context,
                                              TextView textView,
                                              int resId,
                                              boolean enable) {
        // The color from resId is applied in both cases; only the enabled flag follows enable.
        if (enable) {
            textView.setTextColor(context.getResources().getColor(resId));
            textView.setEnabled(true);
        } else {
            textView.setTextColor(context.getResources().getColor(resId));
            textView.setEnabled(false);
        }
    }
}
