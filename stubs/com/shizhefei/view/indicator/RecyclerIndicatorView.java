// Stand-in for shizhefei ViewPagerIndicator (not served): a horizontally scrolling row of the
// adapter's tab views; the selected one is styled by the transition listener.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Builds every tab at once into a LinearLayout, always passing null as the convertView, whereas
 * the library's RecyclerIndicatorView is a RecyclerView that recycles tab views.
 */
public class RecyclerIndicatorView extends HorizontalScrollView implements a_2 {

    private final LinearLayout tabs;
    private com.shizhefei.view.indicator.d.a_2 transitionListener;
    private int current;

    public RecyclerIndicatorView(Context context) {
        this(context, null);
    }

    public RecyclerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setOnTransitionListener(com.shizhefei.view.indicator.d.a_2 listener) {
        transitionListener = listener;
        refreshStyles();
    }

    @Override
    public void setTabs(b_2.c_2 adapter, final ViewPager pager) {
        tabs.removeAllViews();
        for (int i = 0; i < adapter.c(); i++) {
            View tab = adapter.a(i, null, tabs);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab);
        }
        refreshStyles();
    }

    @Override
    public void setCurrentItem(int position) {
        current = position;
        refreshStyles();
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    private void refreshStyles() {
        if (transitionListener == null) {
            return;
        }
        for (int i = 0; i < tabs.getChildCount(); i++) {
            transitionListener.apply(tabs.getChildAt(i), i == current);
        }
    }
}
