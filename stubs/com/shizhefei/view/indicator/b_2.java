// Stand-in for shizhefei ViewPagerIndicator (not served): b_2 is the IndicatorViewPager that
// keeps an Indicator (a_2) and a ViewPager in step; c_2 the fragment adapter giving both their
// tabs and pages. Short names as the app calls them: a(limit) off-screen page limit, a(adapter),
// a(item, smooth) current page; c_2.a(pos, view, parent) tab view, a(pos) page, a(obj) page
// position, c() count, d() data changed, b() the pager adapter.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class b_2 {

    public abstract static class c_2 {
        private final FragmentListPageAdapter pagerAdapter;
        private b_2 owner;

        public c_2(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentListPageAdapter(fragmentManager, this);
        }

        /** The tab view of a page. */
        public abstract View a(int position, View convertView, ViewGroup parent);

        /** The fragment of a page. */
        public abstract Fragment a(int position);

        /** As PagerAdapter.getItemPosition. */
        public int a(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        /** The number of pages. */
        public abstract int c();

        /** The pages changed: pager and tabs are rebuilt. */
        public void d() {
            pagerAdapter.notifyDataSetChanged();
            if (owner != null) {
                owner.indicator.setTabs(this, owner.viewPager);
                owner.indicator.setCurrentItem(owner.viewPager.getCurrentItem());
            }
        }

        public PagerAdapter b() {
            return pagerAdapter;
        }
    }

    private final a_2 indicator;
    private final ViewPager viewPager;

    public b_2(a_2 indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                b_2.this.indicator.setCurrentItem(position);
            }
        });
    }

    public void a(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public void a(c_2 adapter) {
        adapter.owner = this;
        viewPager.setAdapter(adapter.b());
        indicator.setTabs(adapter, viewPager);
        indicator.setCurrentItem(viewPager.getCurrentItem());
    }

    public void a(int item, boolean smooth) {
        viewPager.setCurrentItem(item, smooth);
        indicator.setCurrentItem(item);
    }
}
