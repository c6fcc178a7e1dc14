/*
 * Shows nearby profiles in a pull-to-refresh list that loads more pages as it scrolls, as a single
 * column with dividers or a three-column staggered grid depending on the account's style setting.
 * onCreateView builds the views once and keeps the root view, then initData creates a
 * NearGirlLoader and starts a refresh. The loader's results drive the progress bar, the adapter's
 * data, its footer state and the header's child count. The header's height follows the title bar,
 * network tip and broadcast bar; while the fragment is hidden that update waits until onShow. A
 * scroll listener slides the top, tip and bottom bars up by at most the title bar height.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.GirlListAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.LinearGirlAdapter2;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.StaggeredGirlAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabGirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.loader.NearGirlLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;
import com.zenvidor.hongyan.android.view.CustomViewPager;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;
import com.zenvidor.hongyan.android.view.RecyclerViewHeader;
import com.zenvidor.hongyan.android.view.listener.OnUpDownScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class NearGirlFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private CustomPtrFrameLayout refreshLayout;
    private ProgressBar loadingView;
    private GirlListAdapter adapter;
    private LoadMoreRecyclerView recyclerView;
    private View topView;

    private View bottomView;
    private int titleBarHeight;
    private int notNetworkTipHeight;
    private int msgBroadcastHeight;
    private RecyclerViewHeader header;
    private LinearLayout networkTipView;

    private NearGirlLoader loader;
    private boolean resumed = true;
    private boolean pendingRefresh = false;
    private TabGirlBean tabBean;
    /**
     * Stays -1 until the first result arrives, so onShow's two-minute staleness check never fires
     * before a load has succeeded.
     */
    private long lastLoadTime = -1;

    private void initData() {
        loader = new NearGirlLoader(new SecureRequest.ResultListener<TabGirlBean>() {
            @Override
            public void onResult(TabGirlBean bean, int page) {
                // Recorded even when the adapter is gone, so staleness is measured from the last
                // response.
                lastLoadTime = System.currentTimeMillis();
                // The adapter is null after onDetach, so late responses change no views.
                if (adapter != null) {
                    // The progress bar is only visible until the first response, so showRefresh is
                    // true only for the initial load.
                    boolean showRefresh = loadingView.getVisibility() == View.VISIBLE;
                    loadingView.setVisibility(View.INVISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Footer state 0 is kept only while the item count is under 1000 and the
                    // loader reports more pages; at 1000 items or with no more pages it becomes 3.
                    if (bean.getItemCount() < 1000 && loader.hasMore()) {
                        adapter.setFooterState(0);
                    } else {
                        adapter.setFooterState(3);
                    }
                    tabBean = bean;
                    adapter.setData(bean);
                    // Later page-0 results (pull or stale reloads) briefly show the refresh state,
                    // which setRefreshing collapses after 300 ms.
                    if (!showRefresh && page == 0) {
                        setRefreshing(true);
                    }
                    // An empty result hides the list entirely rather than showing an empty grid.
                    recyclerView.setVisibility(bean.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                    header.setNumberOfChildren(adapter.getCount());
                }
            }

            @Override
            public void onError(ErrorCollector error, int page) {
                if (adapter != null) {
                    boolean showRefresh = loadingView.getVisibility() == View.VISIBLE;
                    loadingView.setVisibility(View.INVISIBLE);
                    // Only a failure of page 1 switches the footer to state 2; other pages leave
                    // the footer unchanged.
                    if (page == 1) {
                        adapter.setFooterState(2);
                    }
                    if (!showRefresh && page == 0) {
                        setRefreshing(false);
                    }
                }
            }
        });
        // Runs on every onCreateView, so each new view creation replaces the loader and fetches
        // page 0 again.
        loader.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view and adapter survive view recreation; onDetach clears rootView so the next
        // creation rebuilds them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_neargirl, null);

            refreshLayout = (CustomPtrFrameLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            // Keeps horizontal swipes inside the list from starting a pull-to-refresh.
            refreshLayout.disableWhenHorizontalMove(true);

            initRefreshHandler();

            recyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.recylerView);
            RecyclerView.LayoutManager layoutManager;
            // A style value of 1 selects the linear list; any other value selects the three-column
            // staggered grid.
            boolean b = AccountManager.getInstance().getStyleLbs() == 1;
            if (b) {
                layoutManager = new LinearLayoutManager(getActivity());
                adapter = new LinearGirlAdapter2(getActivity());
                recyclerView.addItemDecoration(new DividerItemDecoration());
            } else {
                layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                adapter = new StaggeredGirlAdapter();
            }
            recyclerView.setLayoutManager(layoutManager);

            // The cast requires every GirlListAdapter chosen above to also be a
            // RecyclerView.Adapter.
            recyclerView.setAdapter((RecyclerView.Adapter) adapter);

            adapter.setOnSwipeLockListener(new CustomViewPager.OnSwipeLockListener() {
                @Override
                public void onSwipeLock(boolean pagerFingered) {
                    // While an inner pager is being touched, pull-to-refresh is disabled and the
                    // list's parents may not intercept the gesture, so the pager gets the swipe.
                    refreshLayout.setEnabled(!pagerFingered);
                    recyclerView.requestDisallowInterceptTouchEvent(pagerFingered);
                }
            });

            recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });

            loadingView = (ProgressBar) rootView.findViewById(R.id.loading);
            networkTipView = (LinearLayout) rootView.findViewById(R.id.network_tip);
        }

        // A reused root view may still be attached to its former container; it must be removed
        // before being returned or adding it again fails.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        notNetworkTipHeight = getResources().getDimensionPixelSize(R.dimen.not_network_tip_height);
        msgBroadcastHeight = getResources().getDimensionPixelSize(R.dimen.msg_broadcast_height);
        header = (RecyclerViewHeader) rootView.findViewById(R.id.header);
        updateHeaderOffsets();
        recyclerView.setupLoadMore();
        recyclerView.setOnUpDownScrollListener(new OnUpDownScrollListener() {
            @Override
            public void onScrollEnd() {
            }

            @Override
            public void onUpDownScroll(int scrollDis, int dyConsume, int toolBarPosition) {
                // move the bars with the list, at most the title bar height upwards
                float toolbarY = 0;
                if (topView != null) {
                    // The new offset is the bar's current y minus the consumed scroll, clamped to
                    // [-titleBarHeight, 0]; with a 48 px bar at -10 and dy 50 it gives -60,
                    // clamped to -48. The tip and bottom bars copy this value, and stay at 0 when
                    // there is no top view.
                    toolbarY = Math.min(Math.max(topView.getY() - dyConsume, -titleBarHeight), 0);
                    topView.setTranslationY(toolbarY);
                }
                if (networkTipView != null) {
                    networkTipView.setTranslationY(toolbarY);
                }
                if (bottomView != null) {
                    bottomView.setTranslationY(toolbarY);
                }
            }
        });
        initData();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the adapter; every callback that can run later checks adapter for null.
        adapter.clear();
        adapter = null;
        rootView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed is false after onHide, so resuming the activity does not put the adapter in the
        // foreground while this tab is hidden.
        if(resumed) {
            adapter.setForeground(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.setForeground(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SayHelloCache.getInstance(getActivity()).setFinishListener(new com.zenvidor.hongyan.android.function.live.view.TimerFinishListener() {
            @Override
            public void onFinish() {
                if (adapter != null) {
                    adapter.onTimerFinish();
                }
            }
        });
    }

    private void setRefreshing(boolean value) {
        // Sets the refresh status, then completes it after 300 ms so the header shows briefly and
        // then collapses.
        refreshLayout.setRefreshStatu(value);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        }, 300);
    }

    private void initRefreshHandler() {
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (loader != null) {
                    loader.refresh();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    private void loadMore() {
        // Does nothing once the loader has no more pages; footer state 1 is set before the request
        // starts.
        if (loader.hasMore()) {
            adapter.setFooterState(1);
            loader.loadMore();
        }
    }

    private void updateHeaderOffsets() {
        // Total offset is title bar plus tip height (if the tip is visible) plus broadcast height
        // (if the bottom bar is visible); for example 48 + 0 + 36 = 84 px.
        int netTipOffset = networkTipView.getVisibility() == View.VISIBLE ? notNetworkTipHeight : 0;
        int broadOffset = (bottomView != null && bottomView.getVisibility() == View.VISIBLE) ? msgBroadcastHeight : 0;

        ViewGroup.LayoutParams params = refreshLayout.getCustomPtrHeader().getLayoutParams();
        // Building MarginLayoutParams from plain LayoutParams copies only width and height, so all
        // other margins are reset to 0.
        ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(params);
        p.bottomMargin = -titleBarHeight - netTipOffset - broadOffset;
        // The pull header is pushed down by the offset, and the negative bottom margin keeps its
        // overall height unchanged.
        p.topMargin = titleBarHeight + netTipOffset + broadOffset;
        refreshLayout.getCustomPtrHeader().setLayoutParams(p);
        ViewGroup.LayoutParams headerParams = header.getLayoutParams();
        // The list header gets the same height, so the first rows start below the overlaid bars.
        headerParams.height = titleBarHeight + netTipOffset + broadOffset;
        header.setLayoutParams(headerParams);
        header.attachTo(recyclerView, true);
    }

    public void setTopView(View view) {
        this.topView = view;
    }

    @Override
    public void onHide() {
        super.onHide();
        resumed = false;
        if(adapter != null){
            adapter.setForeground(false);
        }
    }

    @Override
    public void onReloadIfStale() {
        super.onReloadIfStale();
        // Skipped while a load is running; otherwise bars are reset to their resting position, the
        // list returns to the top and a refresh is shown and started.
        if (!loader.isLoading()) {
            if (topView != null) {
                topView.setTranslationY(0);
                // The tip bar is reset only when there is a top view, because it follows the top
                // view's translation.
                networkTipView.setTranslationY(0);
            }
            if (bottomView != null) {
                bottomView.setTranslationY(0);
            }
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
            loader.refresh();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        resumed = true;
        if(adapter != null){
            adapter.setForeground(true);
        }
        if(pendingRefresh){
            pendingRefresh = false;
            // Offset changes deferred while hidden are applied through the view's message queue
            // after showing.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    updateHeaderOffsets();
                }
            });
        }

        // reload when the last load is two minutes old or older
        if (lastLoadTime != -1 && (System.currentTimeMillis() - lastLoadTime) >= 2 * 60 * 1000) {
            onReloadIfStale();
        }
    }

    public void updateNetworkTipMargin() {

        if(resumed){
            updateHeaderOffsets();
        }else{
            pendingRefresh = true;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) networkTipView.getLayoutParams();
        // The tip sits under the title bar, and also under the broadcast bar when the bottom view
        // is visible.
        params.topMargin = bottomView != null && bottomView.getVisibility() == View.VISIBLE ? (titleBarHeight + msgBroadcastHeight) : titleBarHeight;
        networkTipView.setLayoutParams(params);
    }

    public void refreshTabBean() {
        if(adapter != null){
            // Reapplies the last loaded bean; tabBean is still null if no result has arrived yet.
            adapter.setData(tabBean);
        }
    }

    @Override
    public void onNetworkStatusChanged(boolean networkAvailable) {
        networkTipView.setVisibility(networkAvailable ? View.GONE : View.VISIBLE);
        // Header offsets are applied now while visible, otherwise flagged for onShow.
        if(resumed){
            updateHeaderOffsets();
        }else{
            pendingRefresh = true;
        }

    }

    public void setBottomView(View view) {
        bottomView = view;
        // A hidden bottom view adds no offset, so recalculation is only needed when it is visible.
        if (view.getVisibility() == View.VISIBLE) {
            updateHeaderOffsets();
        }
    }

    /**
     * Reserves 1 px below each row and draws a 1 px line there across the list's padded width.
     */
    private class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider = new ColorDrawable(getResources().getColor(R.color.divider_color));

        public DividerItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 1);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line sits just past the child's bottom margin, inside the 1 px reserved by
                // getItemOffsets.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + 1;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
