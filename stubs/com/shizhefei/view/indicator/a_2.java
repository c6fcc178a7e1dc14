// Stand-in for shizhefei ViewPagerIndicator (not served), short-named as the app calls it:
// a_2 is the Indicator, a row of tabs kept in step with a ViewPager by b_2.
package com.shizhefei.view.indicator;

public interface a_2 {

    /** How tab texts change between selected and not selected. */
    void setOnTransitionListener(com.shizhefei.view.indicator.d.a_2 listener);

    /** Builds one tab per page from the adapter; a tap on a tab shows its page. */
    void setTabs(b_2.c_2 adapter, android.support.v4.view.ViewPager pager);

    void setCurrentItem(int position);
}
