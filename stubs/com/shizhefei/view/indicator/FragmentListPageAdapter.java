// Stand-in for shizhefei ViewPagerIndicator (not served): the fragment pager adapter behind an
// indicator adapter (b_2.c_2); a() is the fragment shown now.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class FragmentListPageAdapter extends FragmentPagerAdapter {

    private final b_2.c_2 source;
    private Fragment current;

    FragmentListPageAdapter(FragmentManager fm, b_2.c_2 source) {
        super(fm);
        this.source = source;
    }

    @Override
    public Fragment getItem(int position) {
        return source.a(position);
    }

    @Override
    public int getCount() {
        return source.c();
    }

    @Override
    public int getItemPosition(Object object) {
        return source.a(object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        current = (Fragment) object;
    }

    /** The fragment shown now, or null before the first page is shown. */
    public Fragment a() {
        return current;
    }
}
