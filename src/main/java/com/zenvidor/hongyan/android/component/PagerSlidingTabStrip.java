/*
 * Builds one TextView tab per page in a horizontal LinearLayout inside a scroll view, and keeps it
 * in step with a ViewPager through PageListener. setViewPager registers the listener and calls
 * notifyDataSetChanged, which rebuilds the tabs. Page scrolls move the underline and scroll the
 * row, page selection restyles the tabs, and the idle state snaps both to the current item.
 * currentPosition and currentOffset are shared between the listener and onDraw, which draws the
 * underline from them. Every page event is passed on to an optional delegate after the strip has
 * handled it.
 */
package com.zenvidor.hongyan.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page with the adapter's page title (and icon, when the
 * adapter is a TabDataSource that gives one). The selected tab is highlighted and underlined,
 * tapping a tab selects its page, and the row scrolls to keep the selected tab in view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Optional extras an adapter gives the strip. Each icon method hands on to the next name, so
     * an adapter overrides the one it uses; an icon below 1 means none.
     */
    public interface TabDataSource {
        /**
         * Example: an adapter that overrides only getTabIconRes is still reached through
         * getTabIcon, which addTab calls; with none of them overridden, the chain yields -1 and no
         * icon.
         */
        default int getTabIcon(int position) {
            return getTabIconResId(position);
        }

        default int getTabIconResId(int position) {
            return getTabIconRes(position);
        }

        default int getTabIconRes(int position) {
            return -1;
        }

        /** A tab the adapter keeps fixed, or -1; this strip lays every tab out alike and does not read it. */
        default int getFixedPosition(int position) {
            return -1;
        }
    }

    private static final int SELECTED_COLOR = Color.parseColor("#FF4A85");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private final PageListener pageListener = new PageListener();
    private int currentPosition;
    private float currentOffset;
    private boolean canSetTabBG = true;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab row to the strip's width when the tabs would be narrower.
        setFillViewport(true);
        // A scroll view is a ViewGroup, which skips onDraw by default; this lets the underline be
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    private int dp(float value) {
        // Converts dp to px and truncates; for example, 2 dp at density 3.0 is 6 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        // The pager field is set and the old listener removed before this check, so a failing call
        // leaves the strip with no registered listener.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Receives the pager's page changes after the strip has handled them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /** Whether the selected tab also gets a light background. */
    public void setCanSetTabBG(boolean canSetTabBG) {
        this.canSetTabBG = canSetTabBG;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    /** Rebuilds the tabs from the adapter, e.g. after its page count or titles changed. */
    public void notifyDataSetChanged() {
        if (pager == null) {
            return;
        }
        // Tabs are recreated from scratch, so their old click listeners and styles go with them.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter);
        }
        // The underline restarts at the pager's item with no scroll fraction until the next scroll
        // event.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles();
    }

    public void refreshTabs() {
        notifyDataSetChanged();
    }

    private void addTab(final int position, PagerAdapter adapter) {
        TextView tab = new TextView(getContext());
        tab.setText(adapter.getPageTitle(position));
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(dp(12), 0, dp(12), 0);
        // Only an icon id above 0 is placed, to the right of the title.
        if (adapter instanceof TabDataSource) {
            int icon = ((TabDataSource) adapter).getTabIcon(position);
            if (icon > 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
            }
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab, so each tab selects its own page.
                pager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 makes all tabs share the row's width equally.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Selection comes from the pager's current item, not currentPosition, so styles change
            // on selection while the underline follows scrolling.
            boolean selected = pager != null && i == pager.getCurrentItem();
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setBackgroundColor(canSetTabBG && selected ? Color.parseColor("#FFF0F5") : Color.TRANSPARENT);
        }
        invalidate();
    }

    private void scrollToChild(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centres the tab, shifted by the scroll fraction. A tab at left 300 and 100 wide in a 400
        // px strip gives 300 - 150 = 150, or 200 halfway to the next tab.
        int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        // Negative targets, for tabs near the start, are held at 0.
        scrollTo(Math.max(target, 0), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // While scrolling, each edge moves toward the next tab's edge by the offset. Current
        // 0..100 and next 100..200 at offset 0.25 give 25..125, and the inset of 25 draws the line
        // at 50..100.
        if (currentOffset > 0f && next != null) {
            left = left + currentOffset * (next.getLeft() - left);
            right = right + currentOffset * (next.getRight() - right);
        }
        // The line spans the middle half of the tab.
        float inset = (right - left) / 4;
        int height = getHeight();
        // Drawn along the strip's bottom edge, indicatorHeight tall.
        canvas.drawRect(left + inset, height - indicatorHeight, right - inset, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the visible split, so the underline moves from
            // it toward position + 1.
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the scroll settles, the state is reset from the pager's item with offset 0, so
            // the underline and scroll position match the selected page exactly.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentOffset = 0;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
