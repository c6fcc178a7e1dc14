/*
 * Hosts a tab host with a single RecommendUserFragment tab under a title bar with a search entry,
 * plus a bar that scrolls broadcast messages one at a time. BroadcastMsgLoader fills the
 * broadcastMsgs queue. showNextBroadcast takes the head of the queue each time the scrolling text
 * finishes, and asks the loader for more when only one message is left. When the bar switches
 * between shown and hidden, the recommend fragment, which was handed the title bar and the bar, is
 * told to update its top margin. Broadcasting starts on onFragmentShow and when the connection
 * returns, and stops on pause, on onStop and when the connection is lost.
 */
package com.zenvidor.hongyan.android.function.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.component.MyFragmentTabHost;
import com.zenvidor.hongyan.android.function.common.TabInfo;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.BroadcastMsgLoader;
import com.zenvidor.hongyan.android.function.recommend.girl.RecommendUserFragment;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BroadcastMsg;
import com.zenvidor.hongyan.android.function.search.SearchUserActivity;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.TextViewUtils2;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.ScrollForeverTextView;

import java.util.ArrayList;
import java.util.List;

public class BeautyRecommendFragment extends BaseFragment {
    /**
     * Set in onAttach and cleared in onDetach; search is opened with it.
     */
    private Activity activity;
    private View rootView;
    private View titleBar;
    private View msgLayout;
    private View msgContent;
    private ScrollForeverTextView msgText;
    private BroadcastMsgLoader broadcastLoader;
    /**
     * Messages still waiting to be shown; a message is removed as it is displayed, so the one on
     * screen is no longer in this list.
     */
    private List<BroadcastMsg> broadcastMsgs;
    private MyFragmentTabHost tabHost;

    private LayoutInflater inflater;
    /**
     * Index last selected through the click handler in bindTabClick, used to tell a repeat tap
     * from a switch to another tab.
     */
    private int currentTab;

    private List<TabInfo> tabs;

    private RecommendUserFragment recommendFragment;
    /**
     * Needs tabs to be filled by initTabList beforehand. inflater is assigned here because
     * createTabView, called through addTab in the loop, inflates each indicator with it.
     */
    private void initTabs() {
        inflater = LayoutInflater.from(getActivity());
        tabHost = (MyFragmentTabHost)this.rootView.findViewById(R.id.tabhost);
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tag) {
                onTabSelected(tag);
            }
        });

        currentTab = 0;
        int tabCount = tabs.size();
        for (int i = 0; i < tabCount; i++) {
            addTab(tabs.get(i), i, tabCount);
        }
        tabHost.getTabWidget().setDividerDrawable(null);
    }

    /**
     * The loader and its listener are created on the first call only, but every call, including
     * after the view is recreated, starts a load.
     */
    private void initBroadcastLoader() {
        if (broadcastLoader == null) {
            broadcastLoader = new BroadcastMsgLoader();
            broadcastLoader.setListener(new SecureRequest.ResponseListener<List<BroadcastMsg>>() {
                @Override
                public void onSuccess(List<BroadcastMsg> response) {
                    if (response != null) {
                        // 服务器返回不少于5条时直接使用返回的列表，否则把之前剩余的消息按顺序补到前面，最多补到5条
                        if (response.size() >= 5) {
                            broadcastMsgs = response;
                        } else if ((broadcastMsgs != null) && (broadcastMsgs.size() > 0)) {
                            // Example: with [a, b] left over and a response of [r1, r2, r3], b and
                            // then a are inserted at the front, giving [a, b, r1, r2, r3]. With
                            // [a, b, c, d] left over, only d and c go in before the size reaches
                            // 5, so a and b are dropped.
                            for (int i = broadcastMsgs.size() - 1; i >= 0; i--) {
                                response.add(0, broadcastMsgs.get(i));
                                if (response.size() >= 5) {
                                    break;
                                }
                            }
                            broadcastMsgs = response;
                        }else {
                            // The old queue is null or empty here, so the response replaces it as
                            // it is, even if it is empty.
                            broadcastMsgs = response;
                        }
                    }

                    // If the bar is already showing, the running scroll carries on and takes its
                    // next message from the updated queue when it ends. Otherwise display starts
                    // now, or the bar stays hidden when the queue is empty.
                    if (msgLayout.getVisibility() != View.VISIBLE) {
                        showNextBroadcast();
                    }
                }

                @Override
                public void onError(ErrorCollector error) {

                }
            });
        }
        broadcastLoader.load();
    }

    /**
     * Called only when the bar's visibility actually changes, so the recommend list can adjust
     * around the bar.
     */
    private void refreshRecommend() {
        if(recommendFragment != null) {
            recommendFragment.updateTopMargin();
        }
    }

    /**
     * Only starts a load; display begins in the listener's onSuccess when the bar is hidden.
     */
    private void startBroadcast() {
        if (broadcastLoader != null) {
            broadcastLoader.load();
        }
    }

    /**
     * Cancels pending loads and hides the bar but leaves broadcastMsgs as it is. The leftover
     * messages are then merged into the next load's result by the rule in onSuccess.
     */
    private void stopBroadcast() {
        if (broadcastLoader != null) {
            broadcastLoader.cancelPending();
        }
        if (msgLayout.getVisibility() == View.VISIBLE) {
            msgLayout.setVisibility(View.GONE);
            refreshRecommend();
        }
    }

    private void showNextBroadcast() {
        if (broadcastMsgs != null && broadcastMsgs.size() > 0) {
            // Requests more while the last queued message is being shown, so a refill can arrive
            // before that message finishes scrolling.
            if (broadcastMsgs.size() == 1) {
                startBroadcast();
            }

            BroadcastMsg msg = broadcastMsgs.remove(0);
            // Read before the visibility change below. A hidden bar means this message starts a
            // new run and the layout shifts, so the margin update is needed.
            boolean isFirst = msgLayout.getVisibility() != View.VISIBLE;

            msgLayout.setVisibility(View.VISIBLE);
            msgContent.setTag(msg);
            msgText.setScrollText(Html.fromHtml(msg.getContent()));
            msgText.startScroll();

            if (isFirst) {
                refreshRecommend();
            }
        } else {
            // True only when the bar was visible and this call hides it; an already hidden bar
            // causes no margin update.
            boolean isGone = msgLayout.getVisibility() == View.VISIBLE;
            msgLayout.setVisibility(View.GONE);

            if (isGone) {
                refreshRecommend();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Paired with unregisterBus in onDetach, so network change events reach onEventMainThread
        // only while the fragment is attached.
        sfApplication.registerBus(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation. It must be removed from its old parent before
        // being returned, because a view can have only one parent. initViews still runs each time,
        // so listeners are set up again; tabs are added to the tab host only once.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommend, null);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initViews(rootView);
        return rootView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        sfApplication.unregisterBus(this);
        if (broadcastLoader != null) {
            broadcastLoader.cancelPending();
        }
    }

    /**
     * Passes the connection state on to the recommend fragment first. Losing the connection stops
     * broadcasting; regaining it restarts broadcasting only while this fragment's view is visible.
     */
    public void onEventMainThread(ConnectChangeReceiver.NetworkChangeEvent event) {
        boolean isConnected = event.isConnected();
        if (recommendFragment != null) {
            recommendFragment.onNetworkStatusChanged(isConnected);
        }

        if (!isConnected) {
            stopBroadcast();
        } else if (getView() != null && getView().getVisibility() == View.VISIBLE) {
            startBroadcast();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Every stop hides the bar and cancels loads; broadcasting resumes through onFragmentShow
        // or a reconnect.
        stopBroadcast();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBroadcastLoader();
        // Looked up by the tab_recommend string, the same tag initTabList gives the tab. The
        // result is used without a null check, so the tab's fragment must already be in the child
        // fragment manager here.
        recommendFragment = (RecommendUserFragment) getChildFragmentManager().
                findFragmentByTag(getString(R.string.tab_recommend));
        // These two views are given to the child for its own layout; refreshRecommend later asks
        // it to update when the bar's visibility changes.
        recommendFragment.setHeaderView(titleBar);
        recommendFragment.setBottomView(msgLayout);
    }
    private void bindTabClick(final int index) {
        // Reads the tab widget's child at index, so this must run after that tab has been added,
        // as addTab does.
        tabHost.getTabWidget().getChildAt(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHost.setCurrentTab(index);
                // A tap on the tab that is already current is passed on as a reselect to that
                // tab's fragment, if it is a BaseFragment.
                if (index == currentTab) {
                    Fragment currentFragment = getChildFragmentManager().findFragmentByTag(tabs.get(index).getTag());
                    if (currentFragment instanceof BaseFragment) {
                        ((BaseFragment)currentFragment).onFragmentReselected();
                    }
                } else {
                    currentTab = index;
                }
            }
        });
    }
    /**
     * The label string doubles as the tab tag and the child fragment tag.
     */
    private void initTabList() {
        tabs = new ArrayList<>();
        tabs.add(new TabInfo(getResources().getString(R.string.tab_recommend), RecommendUserFragment.class));
    }
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        stopBroadcast();
        if(recommendFragment != null) {
            recommendFragment.onFragmentPause();
        }
    }

    @Override
    public void onFragmentReselected() {
        super.onFragmentReselected();
        if(recommendFragment != null) {
            recommendFragment.onFragmentReselected();
        }
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        startBroadcast();
        if(recommendFragment != null) {
            // Only index 0, the recommend tab, gets the show call passed on.
            if(currentTab == 0) {
                recommendFragment.onFragmentShow();
            }
        }
    }

    private void initViews(View root) {
        titleBar = root.findViewById(R.id.title_bar);
        titleBar.findViewById(R.id.search_enter).setVisibility(View.VISIBLE);
        root.findViewById(R.id.search_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUserActivity.start(activity);
            }
        });

        msgLayout = root.findViewById(R.id.msg_layout);
        msgContent = msgLayout.findViewById(R.id.msg_content);
        // The tag is the message set by showNextBroadcast. A non-empty beauty_uid takes precedence
        // and opens the detail screen; otherwise a uid above 0 opens the user page. A message with
        // no ext does nothing.
        msgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastMsg msg = (BroadcastMsg) v.getTag();
                if (msg.getExt() == null) {
                    return;
                }
                if (!TextUtils.isEmpty(msg.getExt().getBeauty_uid())) {
                    GirlDetailActivity.start(getActivity(), msg.getExt().getBeauty_uid());
                } else if (msg.getExt().getUid() > 0){
                    OtherUserActivity.start(getActivity(), msg.getExt().getUid());
                }
            }
        });
        msgText = (ScrollForeverTextView) root.findViewById(R.id.msg_text);
        // Example: on a screen 1080 pixels wide where dp2px(51.0F) returns 153, the text gets 927
        // pixels. That value is used for both the maximum and the minimum width.
        int maxWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(51.0F);
        msgText.setMaxViewWidth(maxWidth);
        msgText.setMinWidth(maxWidth);
        // The end of each scroll moves the queue forward, which is what shows the messages one
        // after another.
        msgText.setOnScrollEndListener(new ScrollForeverTextView.OnScrollEndListener() {
            @Override
            public void onScrollEnd() {
                showNextBroadcast();
            }
        });

        if (tabHost == null) {
            initTabList();
            initTabs();
        }
    }
    private void addTab(TabInfo tab, int index, int tabCount) {
        // The TabInfo tag is used as the tab spec tag, as the child fragment's tag and, in
        // createTabView, as the label text.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab.getTag()).setIndicator(createTabView(index, tabCount));
        tabHost.addTab(tabSpec, tab.getClazz(), null);

        bindTabClick(index);
    }
    /**
     * Shows the fragment whose tag matches the selected tab and pauses every other tab fragment. A
     * tab whose fragment has not been created yet is skipped. Each fragment found is cast to
     * BaseFragment.
     */
    private void onTabSelected(String currentTabId) {
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tabInfo = tabs.get(i);
            Fragment tabFragment = getChildFragmentManager().findFragmentByTag(tabInfo.getTag());

            if(tabFragment != null) {
                if (tabInfo.getTag().equals(currentTabId)) {
                    ((BaseFragment)tabFragment).onFragmentShow();
                } else {
                    ((BaseFragment)tabFragment).onFragmentPause();
                }
            }
        }
    }
    private View createTabView(int index, int tabCount) {
        View tabView = inflater.inflate(R.layout.tab_item_topview, null);
        TextView textView = (TextView) tabView.findViewById(R.id.textview);
        textView.setText(tabs.get(index).getTag());
        // With fewer than two tabs, as with the single tab initTabList builds, the label also goes
        // through applyStyle with a null second argument.
        if(tabCount < 2){
            TextViewUtils2.applyStyle(textView, null);
        }
        return tabView;
    }
}
