/*
 * Hosts two tabs in a ViewPager with a tab strip. Position 0 is a ChatRoomListFragmentV2 given tag
 * id -1, and position 1 is a ChatSquareFragment. Page fragments are created on first request and
 * kept by position in fragmentCache. After setup, a posted call switches the pager to the second
 * tab.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.component.PagerSlidingTabStrip;

public class VoiceChatFragmentV2 extends BaseFragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private SparseArray<Fragment> fragmentCache;
    /**
     * The array order fixes the pages: index 0 is the follow page and index 1 is the square.
     * getCount and getPageTitle both read this array.
     */
    private int[] tabTitles = new int[] {R.string.str_follow, R.string.str_square};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_chat_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabStrip = view.findViewById(R.id.recommend_tabs);
        viewPager = view.findViewById(R.id.recommend_pager);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Posted so that the smooth switch to position 1 runs after the adapter and the tab strip
        // have been set, on a later pass of the message queue.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1, true);
            }
        });
    }

    private class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabDataSource {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            if (fragmentCache == null) {
                fragmentCache = new SparseArray<>(tabTitles.length);
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (fragmentCache.indexOfKey(position) > -1) {
                fragment = fragmentCache.get(position);
            } else {
                switch (position) {
                    case 0:
                        fragment = new ChatRoomListFragmentV2();
                        Bundle bundle = new Bundle();
                        // ChatRoomListFragmentV2 sends this -1 as the tag id of its room request.
                        bundle.putInt("tag_id", -1);
                        fragment.setArguments(bundle);
                        break;
                    case 1:
                        fragment = new ChatSquareFragment();
                        break;
                }
                // getCount limits positions to 0 and 1, the two cases the switch handles.
                fragmentCache.append(position, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }

        @Override
        public int getTabIconResId(int position) {
            return -1;
        }
    }
}
