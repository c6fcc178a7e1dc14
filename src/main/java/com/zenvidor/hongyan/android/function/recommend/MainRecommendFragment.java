/*
 * Shows a swipeable row of recommendation tabs, each backed by a child fragment, with a VIP button
 * and an optional search button above them. onCreate fixes the tab list: three tabs when
 * AccountManager.isShenhePassed() is true, four otherwise. onViewCreated then wires the views
 * through initViews, registers with EventBus and adds a youth-mode listener, and onDestroyView
 * undoes both. The pager adapter creates child fragments lazily and keeps them in fragmentCache,
 * and the tab strip's page listener reads that same cache to tell the new and the previous
 * fragment that they were shown or hidden. Leaving youth mode schedules an advert dialog four
 * seconds later.
 */
package com.zenvidor.hongyan.android.function.recommend;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.advert.dialog.AdvertDialog;
import com.zenvidor.hongyan.android.common.SharedConfigLoader;
import com.zenvidor.hongyan.android.component.PagerSlidingTabStrip;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.common.AdConstants;
import com.zenvidor.hongyan.android.function.find.NestedFindFragment;
import com.zenvidor.hongyan.android.function.search.SearchActivity;
import com.zenvidor.hongyan.android.function.youth.YouthListenerUtils;
import com.zenvidor.hongyan.android.function.youth.YouthManager;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.umeng.analytics.MobclickAgent;

import io.rong.eventbus.EventBus;

import org.json.JSONObject;

public class MainRecommendFragment extends BaseFragment {


    private ViewPager viewPager = null;
    private RecommendPagerAdapter pagerAdapter = null;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Title string resources, one per tab. Its length is the tab count used by the adapter, the
     * cache size and the config bounds check, so onCreate must fill it before initViews runs.
     */
    private int[] tabTitleIds;

    private ImageView vipButton;
    private ImageView searchButton;
    private View rootView;

    /**
     * Child fragments keyed by tab position. It lives on the outer fragment and is only created
     * when null, so an adapter built after the view is recreated reuses fragments that were
     * already made.
     */
    private SparseArray<Fragment> fragmentCache;


    /**
     * Called from onViewCreated each time the view is set up; it binds the pager, tab strip and
     * header buttons found in rootView.
     */
    private void initViews() {
        vipButton = rootView.findViewById(R.id.iv_vip);
        searchButton = rootView.findViewById(R.id.iv_search);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.recommend_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.recommend_pager);

        RecommendPagerAdapter adapter = new RecommendPagerAdapter(getChildFragmentManager());
        pagerAdapter = adapter;
        viewPager.setAdapter(adapter);
        // Keeps three pages on each side of the current one, so with at most four tabs no visited
        // page is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setCanSetTabBG(false);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        // Deferred to the view's message queue so the tab refresh runs after the current setup
        // finishes.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                tabStrip.refreshTabs();
            }
        });

        // the shared config may choose which tab is shown first
        SharedConfigLoader.getInstance().loadConfig(new SharedConfigLoader.ConfigCallback() {
            @Override
            public void onLoaded(JSONObject configObject) {

                if (null != configObject && null != configObject.optJSONObject("ma")) {
                    // Only an index inside the tab range is applied. With three tabs, an rcmd_ta
                    // of 2 selects the third tab and 3 is ignored; a present but non-numeric value
                    // reads as 0 through optInt and selects the first tab.
                    if (configObject.optJSONObject("ma").has("rcmd_ta") && tabTitleIds.length > configObject.optJSONObject("ma").optInt("rcmd_ta")) {
                        viewPager.setCurrentItem(configObject.optJSONObject("ma").optInt("rcmd_ta"));
                    }
                }
            }

            @Override
            public void onFailed(ErrorCollector ec) {

            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {               if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (viewPager.getCurrentItem() == 0) {
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        // Registered on the tab strip; on each change of selection it notifies the child
        // fragments.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Position last reported as selected; it starts at 0, the pager's default first page.
            int lastPosition;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the same position again sends no callbacks, so this listener does not
                // report the same fragment as shown twice in a row.
                if (lastPosition == position) {
                    return;
                }
                // getItem serves the cached fragment once a page exists, and creates and caches
                // one if it was never requested. Example: moving from tab 0 to tab 2 calls
                // onFragmentShown on tab 2 first, then onFragmentHidden on tab 0.
                if (pagerAdapter.getItem(position) instanceof BaseFragment) {
                    ((BaseFragment) pagerAdapter.getItem(position)).onFragmentShown();
                }
                if (pagerAdapter.getItem(lastPosition) instanceof BaseFragment) {
                    ((BaseFragment) pagerAdapter.getItem(lastPosition)).onFragmentHidden();
                }
                lastPosition = position;

            }
        });


        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseActivity.start(getActivity(), 0, 33);

            }
        });
        // The search button is shown and given a click handler only when isShenhePassed() is
        // false; otherwise it is hidden and gets no handler.
        if (!AccountManager.getInstance().isShenhePassed()) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(getActivity(), "tuijian_search");
                    SearchActivity.start(getActivity());
                }
            });
        } else {
            searchButton.setVisibility(View.GONE);
        }

    }


    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
    }

    private void loadAdDelayed() {
        Logger.log("loading ad data");
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog appears only if the fragment is still resumed when the four-second
                // delay ends; otherwise this call skips it and does not retry.
                if (isResumed()) {
                    AdvertDialog.show(getContext(), AdConstants.RECOMMEND_AD);
                }
            }
        }, 4000);
    }

    /**
     * Added in onViewCreated and removed in onDestroyView.
     */
    YouthManager.YouthStateListener youthListener = new YouthManager.YouthStateListener() {
        @Override
        public void onYouthModeExit() {
            // Removes itself first, so further exits schedule no more adverts until onViewCreated
            // adds it again.
            YouthManager.getInstance().removeListener(this);

            loadAdDelayed();
        }

        @Override
        public void onYouthModeOff() {
            YouthListenerUtils.removeYouthListener(this);
        }

        @Override
        public void onYouthModeOn() {
            YouthListenerUtils.notifyYouthListener(this);
        }


    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decided once per fragment instance. When isShenhePassed() is true the last tab is
        // dropped, leaving three, so the adapter never asks for position 3 (NestedFindFragment).
        if (AccountManager.getInstance().isShenhePassed()) {
            tabTitleIds = new int[]{
                    R.string.tab_chat_friend, R.string.tab_flash_chat, R.string.cute_new};
        } else {
            tabTitleIds = new int[]{
                    R.string.tab_chat_friend, R.string.tab_flash_chat, R.string.cute_new, R.string.rank};
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root outlives onDestroyView and is returned again, so a later onViewCreated
        // makes initViews re-bind the same view objects.
        if (null == rootView)
            rootView = inflater.inflate(R.layout.fregment_main_recommend, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onViewCreated, so events stop reaching this fragment
        // while it has no view.
        EventBus.getDefault().unregister(this);
        YouthManager.getInstance().removeListener(youthListener);
    }

    /**
     * Delivered by EventBus on the main thread and switches to the second tab. It counts the
     * pager's attached child views rather than tabs, so the switch happens only once at least two
     * pages have been laid out.
     */
    public void onEventMainThread(TabSwitchEvent2 event) {
        if (viewPager.getChildCount() >= 2) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before the EventBus registration because onEventMainThread uses
        // viewPager, which initViews assigns.
        initViews();
        EventBus.getDefault().register(this);
        YouthManager.getInstance().addListener(youthListener);

    }

    /**
     * Supplies the child fragment and the title for each tab position, and also serves as the tab
     * strip's data source.
     */
    private class RecommendPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabDataSource {

        public RecommendPagerAdapter(FragmentManager fm) {
            super(fm);
            // Builds the cache only when none exists, which keeps the fragments from an earlier
            // adapter. Its capacity is the tab count, so tabTitleIds must already be set.
            if (null == fragmentCache) {
                fragmentCache = new SparseArray<>(tabTitleIds.length);
            }
        }

        @Override
        public int getCount() {
            return tabTitleIds.length;
        }

        @Override
        public Fragment getItem(int position) {

            // indexOfKey is negative for a missing key, so any stored position is served from the
            // cache, even one that holds null.
            if (fragmentCache.indexOfKey(position) > -1) {
                return fragmentCache.get(position);
            } else {
                BaseFragment newFragment = null;
                // getCount is at most four, so through the pager only positions 0 to 3 reach this
                // switch.
                switch (position) {
                    case 0:

                        newFragment = new RecommendedFragment();
                        break;
                    case 1:
                        newFragment = new AroundsFragment();
                        break;
                    case 2:

                        newFragment = new NoobsFragment();
                        break;
                    case 3:
                        newFragment = new NestedFindFragment();
                        break;
                }
                fragmentCache.append(position, newFragment);
                return newFragment;
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes tabTitleIds directly, so it must be below getCount().
            return getString(tabTitleIds[position]);
        }

        @Override
        public int getTabIconRes(int position) {
            return -1;
        }
    }


}
