package com.zenvidor.hongyan.android.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Text style helper.
 */
public class TextViewUtils2 {

    /** Sets the typeface; null gives the default one. */
    public static void applyStyle(TextView textView, Typeface typeface) {
        textView.setTypeface(typeface);
    }
}
