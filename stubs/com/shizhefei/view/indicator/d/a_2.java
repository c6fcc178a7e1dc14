// Stand-in for shizhefei ViewPagerIndicator (not served): the text transition of the tabs,
// a(selectColor, unselectColor) and a(selectSize, unselectSize) in sp.
package com.shizhefei.view.indicator.d;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class a_2 {

    private int selectColor = 0xFF000000;
    private int unselectColor = 0xFF888888;
    private float selectSize = 14;
    private float unselectSize = 14;

    public a_2 a(int selectColor, int unselectColor) {
        this.selectColor = selectColor;
        this.unselectColor = unselectColor;
        return this;
    }

    public a_2 a(float selectSize, float unselectSize) {
        this.selectSize = selectSize;
        this.unselectSize = unselectSize;
        return this;
    }

    /** Styles a tab (a TextView) as selected or not. */
    public void apply(View tab, boolean selected) {
        if (tab instanceof TextView) {
            TextView text = (TextView) tab;
            text.setTextColor(selected ? selectColor : unselectColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectSize : unselectSize);
        }
    }
}
