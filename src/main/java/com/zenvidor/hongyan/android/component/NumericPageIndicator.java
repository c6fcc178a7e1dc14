/*
 * Keeps a TextView's text in step with a ViewPager. It registers itself as the pager's page
 * listener, rewrites the text on setViewPager and on each page selection, and passes all three
 * page events on to an optional listener.
 */
package com.zenvidor.hongyan.android.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the pager's page as "current/total". It has no page buttons, so the calls that would show
 * them only record that none are wanted.
 */
public class NumericPageIndicator extends TextView implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public NumericPageIndicator(Context context) {
        this(context, null);
    }

    public NumericPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setShowChangePageButtons(boolean show) {
    }

    public void setShowStartEndButtons(boolean show) {
    }

    /** The text's shadow (radius, offsets in px, colour) and whether it is bold. */
    public void setIndicatorStyle(int shadowRadius, int shadowDx, int shadowDy, int shadowColor, boolean bold) {
        setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /** Receives the pager's page changes after this indicator. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks from a previous pager so that pager's changes no longer rewrite this text; pager
        // must be non-null.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        update(pager.getCurrentItem());
    }

    private void update(int position) {
        // A pager without an adapter counts as zero pages. The count is read only here, so a
        // change in the adapter's size shows at the next selection or the next setViewPager.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Example: position 2 of 5 pages shows "3/5"; zero pages show empty text.
        setText(count == 0 ? "" : (position + 1) + "/" + count);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The text is updated before the listener hears of the new page.
        update(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
