/*
 * Shows a list of entries loaded by GirlListLoader inside a pull-to-refresh layout, using a
 * single-column list or a three-column staggered grid depending on the account style. Loader
 * callbacks fill the adapter, pick the footer state, swap the loading bar for the list and finish
 * the pull header. Scrolling shifts an externally supplied header view, the network tip and an
 * extra header view upward together by at most the title bar height, and the tips view follows
 * them. The top inset of the pull header and the RecyclerViewHeader is rebuilt from the title bar,
 * network tip and broadcast heights; while the page is hidden that rebuild is deferred through
 * pendingRefresh until onPageShow. Page show and hide switch the adapter's foreground flag and the
 * exposure tracker, and onPageShow forces a refresh once the last successful load is more than two
 * minutes old.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.cache.DataCacheManager;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.ExposureTracker;
import com.zenvidor.hongyan.android.function.recommend.RecommendFragment;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.GirlListAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.GridGirlAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.LinearGirlAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabGirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.loader.GirlListLoader;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SafeResultCallback;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;
import com.zenvidor.hongyan.android.view.CustomViewPager;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;
import com.zenvidor.hongyan.android.view.RecyclerViewHeader;
import com.zenvidor.hongyan.android.view.listener.OnUpDownScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class GirlFragment extends BaseFragment
{
    /**
     * Created once in onCreateView and set to null in onDetach, which is why the loader callbacks
     * return early when it is null.
     */
    private GirlListAdapter adapter;
    private View contentView;
    private CustomPtrFrameLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private ProgressBar loadingBar;
    private GirlListLoader dataLoader;
    private LinearLayout networkTipLayout;
    /**
     * Public, and also assigned through setTabCallback; read only by showYouxuanTipsIfNeeded.
     */
    public RecommendFragment.YouxuanTabCallback tabCallback;
    private RecyclerViewHeader header;
    private View headerView, extraHeaderView;
    /**
     * Pixel sizes read from dimension resources in onCreateView; they stay zero until then, so
     * updateHeaderLayout must not run earlier.
     */
    private int titleBarHeight, networkTipHeight, broadcastHeight;
    private boolean isForeground = true;
    /**
     * Set when a header-inset change arrives while the page is hidden; onPageShow clears it and
     * posts the deferred updateHeaderLayout.
     */
    private boolean pendingRefresh = false;
    private int itemSpacing = 0;
    /**
     * Set to -1 until the first successful load; onPageShow treats -1 as fresh and skips the
     * automatic refresh.
     */
    private long lastRefreshTime = -1;
    /**
     * Latest header translation from scrolling, kept between -titleBarHeight and 0 so
     * updateTopOffset can re-place the tips view.
     */
    private float scrollOffset = 0;
    /**
     * Latest successful data, read by BannerSpacingDecoration to learn whether a banner occupies
     * an extra leading position.
     */
    private TabGirlBean tabBean;

    private ExposureTracker tracker;

    private View tipsView;
    /**
     * Loaded per account uid in onAttach, so the tips animation runs at most once per account.
     */
    private boolean tipsShown = false;

    /**
     * Builds a new loader and starts its first refresh; onCreateView calls this on every view
     * creation, so each call replaces the previous loader.
     */
    private void initData()
    {
        dataLoader = new GirlListLoader(new SafeResultCallback<TabGirlBean>(this)
        {
            @Override
            public void onSuccess3(TabGirlBean data, int type)
            {
                // Stamped before the null-adapter check, so even a load that arrives after
                // onDetach counts for the two-minute freshness rule.
                lastRefreshTime = System.currentTimeMillis();
                if (adapter == null)
                {
                    return;
                }

                boolean showAndRefresh = false;
                // Captured before the spinner is hidden: when the spinner was still showing, the
                // pull header is left without a completion status.
                showAndRefresh = loadingBar.getVisibility() == View.VISIBLE;
                loadingBar.setVisibility(View.INVISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                // Footer state 0 needs both fewer than 1000 items and more pages from the loader;
                // for example, 1000 items gives state 3 even when hasMore is true.
                if (data.getItemCount() < 1000 && dataLoader.hasMore())
                {
                    adapter.setFooterState(0);
                }
                else
                {
                    adapter.setFooterState(3);
                }
                tabBean = data;
                adapter.setData(data);
                // Only type 0 results with no spinner visible finish the pull header, with success
                // status.
                if (!showAndRefresh && type == 0)
                {
                    setRefreshState(true);
                }
                // An empty result hides the list entirely instead of showing an empty adapter.
                recyclerView.setVisibility(data.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                header.setNumberOfChildren(adapter.getCount());

                updateTracker(true);
            }

            @Override
            public void onFailure(ErrorCollector err, int type)
            {
                if (adapter == null)
                {
                    return;
                }
                // Same spinner check as onSuccess3, so failures hidden behind the spinner also
                // leave the pull header alone.
                boolean showAndRefresh = false;
                showAndRefresh = loadingBar.getVisibility() == View.VISIBLE;
                loadingBar.setVisibility(View.INVISIBLE);
                // Type 1 failures set footer state 2, while type 0 failures finish the pull header
                // with failure status.
                if (type == 1)
                {
                    adapter.setFooterState(2);
                }
                if (!showAndRefresh)
                {
                    if (type == 0)
                    {
                        setRefreshState(false);
                    }
                }
            }
        });
        dataLoader.refresh();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The preference key ends with the current account uid, so every account has its own tips
        // flag.
        PreferenceHelper preferences = PreferenceHelper.get(activity, "preference_settings", 0);
        tipsShown = preferences.getBoolean("has_show_youxuan_tab_tips_" + AccountManager.getInstance().getAccountInfo().getUid(), false);
        AccountManager.getInstance().getStyle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Ten dp in pixels, used by BannerSpacingDecoration as the gap above items.
        itemSpacing = DensityUtils.dpToPx(10.0F);
        // The inflated tree is kept across view recreation and rebuilt only after onDetach sets
        // contentView back to null.
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.fragment_girl_content, null);
            refreshLayout = (CustomPtrFrameLayout) contentView.findViewById(R.id.swipeRefreshLayout);
            refreshLayout.disableWhenHorizontalMove(true);
            initPullToRefresh();

            recyclerView = (LoadMoreRecyclerView) contentView.findViewById(R.id.recylerView);

            RecyclerView.LayoutManager layoutManager;
            // Style 1 selects the linear list with spacing decoration; any other value gives the
            // three-column vertical staggered grid without it.
            boolean isList = AccountManager.getInstance().getStyle() == 1;
            if (isList)
            {
                layoutManager = new LinearLayoutManager(getActivity());
                adapter = new LinearGirlAdapter();
                recyclerView.addItemDecoration(new BannerSpacingDecoration());
            }
            else
            {
                layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                adapter = new GridGirlAdapter();
            }

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter((RecyclerView.Adapter) adapter);
            // While the adapter reports a swipe lock, pull-to-refresh is disabled and the list
            // asks its parents not to intercept touches; unlocking restores both.
            adapter.setOnSwipeLockListener(new CustomViewPager.OnSwipeLockListener()
            {
                @Override
                public void onSwipeLockChanged(boolean isLocked)
                {
                    refreshLayout.setEnabled(!isLocked);
                    recyclerView.requestDisallowInterceptTouchEvent(isLocked);
                }
            });
            recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener()
            {
                @Override
                public void onLoadMore()
                {
                    loadMore();
                }
            });
            loadingBar = (ProgressBar) contentView.findViewById(R.id.loading);
            networkTipLayout = (LinearLayout) contentView.findViewById(R.id.network_tip);
        }

        // A reused view still attached to an old container must be detached first, because Android
        // rejects adding a child that already has a parent.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null)
        {
            parent.removeView(contentView);
        }

        // These heights must be read before updateHeaderLayout below, which sums them.
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        networkTipHeight = getResources().getDimensionPixelSize(R.dimen.not_network_tip_height);
        broadcastHeight = getResources().getDimensionPixelSize(R.dimen.msg_broadcast_height);

        header = (RecyclerViewHeader) contentView.findViewById(R.id.header);
        updateHeaderLayout();
        recyclerView.setupLoadMore();
        recyclerView.setOnUpDownScrollListener(new OnUpDownScrollListener()
        {
            @Override
            public void onScrolled(int firstVisiblePosition, int dy, int lastVisiblePosition)
            {
                float translationY = 0;
                if (headerView != null)
                {
                    // getY() is layout top plus current translation; with top 0, titleBarHeight
                    // 144, current -20 and dy 50 the result is -70, dy 200 clamps to -144, and
                    // scrolling back up past the top clamps to 0.
                    translationY = headerView.getY() - dy;
                    translationY = Math.max(translationY, -titleBarHeight);
                    translationY = Math.min(translationY, 0);
                    headerView.setTranslationY(translationY);
                }
                scrollOffset = translationY;
                scrollOffset = translationY;
                if (networkTipLayout != null)
                {
                    networkTipLayout.setTranslationY(translationY);
                }
                if (extraHeaderView != null)
                {
                    extraHeaderView.setTranslationY(translationY);
                }
                // Keeps the tips view just below the moving title bar, for example 144 + (-70) =
                // 74 px.
                setTipsTopMargin((int) (titleBarHeight + translationY));
            }

            @Override
            public void onScrollIdle()
            {
                // When scrolling stops the tracker is set active with false.
                updateTracker(false);
            }
        });
        initData();
        return contentView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing contentView makes the next onCreateView inflate and wire a fresh tree.
        adapter.clear();
        adapter = null;
        contentView = null;
        stopTracker();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The tracker and adapter are reactivated only when onPageShow has marked this page as
        // foreground.
        if (isForeground)
        {
            updateTracker(true);
            adapter.setForeground(true);
        }
        showYouxuanTipsIfNeeded();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        adapter.setForeground(false);
        stopTracker();
        DataCacheManager.getInstance().save();
    }

    /**
     * The status is shown at once and the header closes 300 ms later, leaving time for that status
     * to appear.
     */
    private void setRefreshState(final boolean success)
    {
        refreshLayout.setRefreshStatu(success);
        refreshLayout.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refreshLayout.refreshComplete();
            }
        }, 300);
    }

    /**
     * Does nothing while no tracker has been assigned.
     */
    private void updateTracker(boolean playVideo)
    {
        if (tracker != null)
        {
            tracker.setActive(playVideo);
        }
    }

    /**
     * Adds itemSpacing above each item whose adapter position exceeds the head count: without a
     * banner that is position 1 onward; with a banner it is position 2 onward.
     */
    private class BannerSpacingDecoration extends RecyclerView.ItemDecoration
    {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            int headCount = tabBean == null || !tabBean.isHasBanner() ? 0 : 1;
            boolean shouldAddItemDecoration = parent.getChildAdapterPosition(view) > headCount;
            if (shouldAddItemDecoration)
            {
                outRect.top = itemSpacing;
            }
        }
    }

    private void initPullToRefresh()
    {
        refreshLayout.setPtrHandler(new PtrHandler()
        {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                // Pull-to-refresh starts only when the content cannot scroll further toward its
                // top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                // The cache is saved before the reload begins.
                if (dataLoader != null)
                {
                    DataCacheManager.getInstance().save();
                    dataLoader.refresh();
                }
            }
        });
    }

    private void loadMore()
    {
        // Does nothing when the loader reports no further pages; otherwise the footer switches to
        // state 1 before the next page is requested.
        if (dataLoader.hasMore())
        {
            adapter.setFooterState(1);
            dataLoader.loadNextPage();
        }
    }

    /**
     * Detaches the tips view from whatever holds it and drops the reference; it runs when the
     * bounce animation ends.
     */
    private void removeTipsView()
    {
        if (tipsView != null)
        {
            ViewGroup tipsParent = (ViewGroup) tipsView.getParent();
            if (tipsParent != null)
            {
                tipsParent.removeView(tipsView);
            }
            tipsView = null;
        }
    }

    private void stopTracker()
    {
        if (tracker != null)
        {
            tracker.stop();
        }
    }

    /**
     * With titleBarHeight 144, a visible network tip of 96 and no broadcast, the pull header gets
     * top margin 240 and bottom margin -240, and the RecyclerViewHeader becomes 240 px tall, so
     * content starts below all visible bars.
     */
    private void updateHeaderLayout()
    {
        int networkTipHeight = networkTipLayout.getVisibility() == View.VISIBLE ? this.networkTipHeight : 0;
        int broadcastHeight = extraHeaderView != null && extraHeaderView.getVisibility() == View.VISIBLE ? this.broadcastHeight : 0;

        ViewGroup.LayoutParams oldParams = refreshLayout.getCustomPtrHeader().getLayoutParams();
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(oldParams);
        // The negative bottom margin cancels the top margin, so shifting the header down does not
        // change the total height it takes.
        params.bottomMargin = -titleBarHeight - networkTipHeight - broadcastHeight;
        params.topMargin = titleBarHeight + networkTipHeight + broadcastHeight;
        refreshLayout.getCustomPtrHeader().setLayoutParams(params);

        oldParams = header.getLayoutParams();
        oldParams.height = titleBarHeight + networkTipHeight + broadcastHeight;
        header.setLayoutParams(oldParams);
        // Re-attaching lets the header pick up its new height in the list.
        header.attachTo(recyclerView, true);
    }

    /**
     * 下拉刷新页面
     */
    @Override
    public void onPageRefresh()
    {
        super.onPageRefresh();
        // Skipped entirely while the loader is already loading, so repeated taps do not stack
        // refreshes.
        if (!dataLoader.isLoading())
        {
            if (headerView != null)
            {
                // Bars are reset to unshifted positions because the list is scrolled back to its
                // top below.
                headerView.setTranslationY(0);
                networkTipLayout.setTranslationY(0);
            }
            if (extraHeaderView != null)
            {
                extraHeaderView.setTranslationY(0);
            }
            setTipsTopMargin(titleBarHeight);
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
            dataLoader.refresh();
        }
    }

    @Override
    public void onPageShow()
    {
        super.onPageShow();
        isForeground = true;
        if (adapter != null)
        {
            adapter.setForeground(true);
        }
        if (pendingRefresh)
        {
            pendingRefresh = false;
            // The deferred layout update is posted to the view's message queue, so it runs after
            // onPageShow returns.
            getView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateHeaderLayout();

                }
            });
        }
        // 120000 ms is two minutes: a last load 90 s ago only reactivates the tracker, while one
        // 150 s ago triggers onPageRefresh.
        if (lastRefreshTime == -1 || System.currentTimeMillis() - lastRefreshTime < 120000L)
        {
            updateTracker(true);
        }
        else
        {
            onPageRefresh();
        }
    }

    /**
     * Rebuilds the header inset now when in the foreground, otherwise flags it for onPageShow; the
     * network tip is always placed right away.
     */
    public void updateTopOffset()
    {
        if (isForeground)
        {
            updateHeaderLayout();
        }
        else
        {
            pendingRefresh = true;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) networkTipLayout.getLayoutParams();
        // The network tip sits below the title bar, plus the broadcast height when the extra
        // header is visible.
        lp.topMargin = extraHeaderView != null && extraHeaderView.getVisibility() == View.VISIBLE ? titleBarHeight + broadcastHeight : titleBarHeight;
        networkTipLayout.setLayoutParams(lp);
        // Re-applies the stored scroll offset so the tips view stays aligned after the inset
        // change.
        setTipsTopMargin((int) (titleBarHeight + scrollOffset));
    }

    public void showYouxuanTipsIfNeeded()
    {
        // The flag is set and saved before the animation starts, so an interrupted animation still
        // counts as shown.
        if (tabCallback != null && tabCallback.shouldShowTips() && !tipsShown)
        {
            tipsShown = true;
            PreferenceHelper preferences = PreferenceHelper.get(getActivity(), "preference_settings", 0);
            preferences.putBoolean("has_show_youxuan_tab_tips_" + AccountManager.getInstance().getAccountInfo().getUid(), true);
            preferences.apply();
            showTipsAnimation(tabCallback.getTipsTopMargin());
        }
    }

    public void setHeaderView(View view)
    {
        headerView = view;
    }

    /**
     * The stub is inflated only the first time; the bounce runs from 0 to 6 dp and back over 1000
     * ms, repeats three more times (about four seconds in all), and then the view is removed.
     */
    private void showTipsAnimation(int topMargin)
    {
        if (tipsView == null)
        {
            ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.tips_stub);
            tipsView = viewStub.inflate();
        }
        ViewHelper.setTranslationY(tipsView, topMargin);
        setTipsTopMargin(titleBarHeight);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tipsView, "translationY", new float[]{0.0F, DensityUtils.dpToPx(6.0F), 0.0F});
        animator.setDuration(1000L);
        animator.setRepeatCount(3);
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                removeTipsView();
            }
        });
        animator.start();
    }

    @Override
    public void onNetworkStatusChanged(boolean connected)
    {
        // Showing or hiding the tip changes the inset sum, so the header layout is rebuilt now or
        // deferred.
        networkTipLayout.setVisibility(connected ? View.GONE : View.VISIBLE);
        if (isForeground)
        {
            updateHeaderLayout();
        }
        else
        {
            pendingRefresh = true;
        }
        // Losing the connection stops the tracker; regaining it sets the tracker active with
        // false, and only when the page is in the foreground.
        if (!connected)
        {
            stopTracker();
        }
        else
        {
            if (isForeground)
            {
                updateTracker(false);
            }
        }
    }

    @Override
    public void onPageHide()
    {
        super.onPageHide();
        // Cleared so that later inset changes are deferred and onResume leaves the tracker alone.
        isForeground = false;
        if (adapter != null)
        {
            adapter.setForeground(false);
        }
        stopTracker();
        DataCacheManager.getInstance().save();
    }

    public void setExtraHeaderView(View extraHeaderView)
    {
        this.extraHeaderView = extraHeaderView;
        // The layout is rebuilt only when the view is visible at the time it is set; a hidden one
        // changes nothing yet.
        if (extraHeaderView.getVisibility() == View.VISIBLE)
        {
            updateHeaderLayout();
        }
    }

    public void setTabCallback(RecommendFragment.YouxuanTabCallback callback)
    {
        tabCallback = callback;
    }

    /**
     * Adds the broadcast height when the extra header is visible; for example 144 + (-50) = 94,
     * plus a broadcast of 60 gives 154 px.
     */
    private void setTipsTopMargin(int topMargin)
    {
        if (tipsView != null)
        {
            RelativeLayout.LayoutParams tipsLp = (RelativeLayout.LayoutParams) tipsView.getLayoutParams();
            topMargin += extraHeaderView != null && extraHeaderView.getVisibility() == View.VISIBLE ? broadcastHeight : 0;
            tipsLp.topMargin = topMargin;
            tipsView.setLayoutParams(tipsLp);
        }
    }

}
