/*
 * Hosts three tabs under a pull-to-refresh layout with an advert image: this week and last week
 * (WeekRankingFragment with if_this_week 1 or 0) and the rule description. A pull asks the current
 * tab's child fragment to refresh if it implements RequestStateManager.Refreshable. The shared
 * RequestStateManager reports back through a listener registered in onViewCreated and cleared in
 * onDestroy, which closes the header. Whether a pull may start is delegated through isValid to the
 * current child's Condition. initTabs must fill tabInfos before setupTabHost reads it, and
 * currentTab is the index used by refresh, isValid and onPageShown.
 */
package com.zenvidor.hongyan.android.function.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.component.MyFragmentTabHost;
import com.zenvidor.hongyan.android.function.common.Condition;
import com.zenvidor.hongyan.android.function.common.TabInfo;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.RequestStateManager;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.RuleDescFragment;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.StarBeautyManager;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.WeekRankingFragment;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.bean.StarBeautyInfoBean;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class StarBeautyFragment extends BaseFragment implements Condition {
    private LayoutInflater inflater;
    private MyFragmentTabHost tabHost;
    /**
     * Index into tabInfos: 0 is this week, 1 is last week, 2 is the rules tab.
     */
    private int currentTab;
    private List<TabInfo> tabInfos;

    private CustomPtrFrameLayout refreshLayout;
    private ImageView advertView;

    private void initTabs() {
        tabInfos = new ArrayList<>();

        Bundle argsThisWeek = new Bundle();
        argsThisWeek.putInt("if_this_week", 1);
        tabInfos.add(new TabInfo(getResources().getString(R.string.girlstargthisweek), WeekRankingFragment.class, argsThisWeek));

        Bundle argsLastWeek = new Bundle();
        argsLastWeek.putInt("if_this_week", 0);
        tabInfos.add(new TabInfo(getResources().getString(R.string.girlstarglastweek), WeekRankingFragment.class, argsLastWeek));

        tabInfos.add(new TabInfo(getResources().getString(R.string.ruledesc), RuleDescFragment.class));
    }


    private void initPtrHandler() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when isValid allows it.
                return StarBeautyFragment.this.isValid();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            };
         });
    }

    private void onRefresh() {
        // While the shared manager reports a load in progress, no second refresh is started.
        if (RequestStateManager.getInstance().isLoading()) {
            return;
        }

        // The child is found by the tag its tab was added under.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tabInfos.get(currentTab).getTag());

        if (fragment instanceof RequestStateManager.Refreshable) {
            ((RequestStateManager.Refreshable) fragment).onRefresh();
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_star_girl, null);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared manager's listener so it no longer calls back into this fragment.
        RequestStateManager.getInstance().setListener(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RequestStateManager.getInstance().setListener(new RequestStateManager.OnFinishListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                // The manager's success flag decides which status the header shows.
                setRefreshing(isSuccess);
            }
        });

        StarBeautyManager.getInstance().whenReady(new StarBeautyManager.OnReadyCallback() {
            @Override
            public void onReady() {
                StarBeautyInfoBean bean = StarBeautyManager.getInstance().getInfo();

                // Loads only when the info exists and the first advert group's first entry has a
                // non-null src.
                if (bean != null && bean.getAdvert() != null && bean.getAdvert().size() > 0 && bean.getAdvert().get(0).getAdvert() != null && bean.getAdvert().get(0).getAdvert().size() > 0 && bean.getAdvert().get(0).getAdvert().get(0).getSrc() != null) {
                    ImageLoader.loadImage(bean.getAdvert().get(0).getAdvert().get(0).getSrc(), advertView);
                }
            }
        });
    }

    private void setRefreshing(boolean isSuccess) {
        // The status is set now, and refreshComplete is deferred by 300 ms.
        refreshLayout.setRefreshStatu(isSuccess);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        }, 300);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.tab_recorvery);
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
    }

    @Override
    public void onPageShown() {
        super.onPageShown();

        // The rules tab (index 2) is not auto-refreshed when the page is shown.
        if (currentTab == 2) {
            return;
        }

        refreshLayout.autoRefresh();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
    }

    private void initViews(View v) {
        refreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        advertView = v.findViewById(R.id.iv_advert);
        // Keeps the pull from starting during horizontal moves.
        refreshLayout.disableWhenHorizontalMove(true);
        initPtrHandler();
        // initTabs must come first because setupTabHost and createTabIndicator read tabInfos.
        initTabs();
        setupTabHost(v);
    }

    private void bindTabClick(final int tabIndex) {
        tabHost.getTabWidget().getChildAt(tabIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentTab runs first, so onTabChanged → selectTab fires before currentTab
                // changes. Re-tapping the current tab calls its onPageShown again instead.
                tabHost.setCurrentTab(tabIndex);
                if (tabIndex == currentTab) {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(tabInfos.get(tabIndex).getTag());
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onPageShown();
                    }
                } else {
                    currentTab = tabIndex;
                }
            }
        });
    }

    private void setupTabHost(View view) {
        inflater = LayoutInflater.from(getActivity());

        tabHost = (MyFragmentTabHost) view.findViewById(R.id.tabhost);
        // setup must precede addTab; children are placed in realtabcontent and managed by the
        // child fragment manager.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                selectTab(tabId);
            }
        });
        // Besides this reset, currentTab changes only in the tab click listeners.
        currentTab = 0;
        for (int i = 0, len = tabInfos.size(); i < len; i++) {
            TabInfo tabInfo = tabInfos.get(i);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabInfo.getTag()).setIndicator(createTabIndicator(i));
            tabHost.addTab(tabSpec, tabInfo.getClazz(), tabInfo.getArgs());

            /**
             * 为每个tab设置点击监听
             */
            bindTabClick(i);
        }

        tabHost.getTabWidget().setDividerDrawable(null);
    }

    private View createTabIndicator(int i) {
        View view = inflater.inflate(R.layout.tab_item_weekranking, null);
        TextView tv = (TextView) view.findViewById(R.id.textview);
        // The label shows the tag, the same string that keys the tab spec and the child lookups.
        tv.setText(tabInfos.get(i).getTag());
        return view;
    }
    /**
     * Calls onPageSelected on the child whose tag matches and onPageHidden on the others. Children
     * not yet created are skipped, and each child is cast to BaseFragment.
     */
    private void selectTab(String tabId) {
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tabInfo.getTag());
            if (fragment != null) {
                if (tabInfo.getTag().equals(tabId)) {
                    ((BaseFragment) fragment).onPageSelected();
                } else {
                    ((BaseFragment) fragment).onPageHidden();
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        // Before tab setup, pulls are allowed.
        if (tabHost == null) {
            return true;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tabInfos.get(currentTab).getTag());
        if (fragment != null && fragment instanceof Condition) {
            return ((Condition) fragment).isValid();
        }
        // No child for the current tab, or a child that is not a Condition, blocks the pull.
        return false;
    }
}
