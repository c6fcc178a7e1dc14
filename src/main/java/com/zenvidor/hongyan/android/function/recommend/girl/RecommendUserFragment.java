/*
 * Shows recommended users in a two-column staggered grid with pull-to-refresh and load-more, fed
 * by a RecommendUserLoader whose callbacks update the adapter's data, its load state and the
 * refresh header. The content view is inflated once and reused across onCreateView calls. The host
 * supplies the header, network-tip and bottom views; they slide with the list by up to the title
 * bar height. updateLayoutMargins reserves space for those overlays, and a margin change made
 * while the page is hidden waits until onPageShown. Showing the page two minutes or more after the
 * last result calls reloadIfStale.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.RecommendUserAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabUserBean;
import com.zenvidor.hongyan.android.function.recommend.girl.request.RecommendUserLoader;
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

public class RecommendUserFragment extends BaseFragment {
    private RecommendUserAdapter adapter;
    private CustomPtrFrameLayout refreshLayout;
    private StaggeredGridLayoutManager layoutManager;
    private View contentView;
    private ProgressBar loadingView;
    private LoadMoreRecyclerView recyclerView;
    private LinearLayout networkTipView;
    private RecommendUserLoader dataLoader;
    private int titleBarHeight;
    private int networkTipHeight;
    private int broadcastHeight;
    private View headerView;
    private View bottomView;
    private RecyclerViewHeader recyclerViewHeader;
    private TabUserBean userBean;
    /**
     * Starts true so that margin updates arriving before any page callback apply at once.
     */
    private boolean isResumed = true;
    /**
     * Set when a margin update is asked for while the page is hidden; onPageShown consumes it.
     */
    private boolean pendingLayoutUpdate = false;
    /**
     * -1 means no result has arrived yet, which turns off the staleness check in onPageShown.
     */
    private long lastRefreshTime = -1;

    /**
     * Called from every onCreateView, so each view creation builds a new loader and starts a
     * refresh at once.
     */
    private void initData() {
        dataLoader = new RecommendUserLoader(new SecureRequest.ResultListener<TabUserBean>() {
            @Override
            public void onResult(TabUserBean result, int type) {
                lastRefreshTime = System.currentTimeMillis();
                // The adapter is nulled in onDetach, so callbacks that arrive after detaching
                // change nothing.
                if (adapter != null) {
                    // A visible spinner marks the first load; otherwise the result answers a pull
                    // or load-more, and the refresh header may need closing.
                    boolean loadDataFinished = loadingView.getVisibility() == View.VISIBLE;
                    loadingView.setVisibility(View.INVISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Caps paging at 1000 items: for example 1000 items gives state 3 even when
                    // the loader still has more, while 999 with more gives 0.
                    if (result.getItemCount() < 1000 && dataLoader.hasMore()) {
                        adapter.setLoadState(0);
                    } else {
                        adapter.setLoadState(3);
                    }
                    userBean = result;
                    adapter.setData(result);
                    if (!loadDataFinished) {
                        if (type == 0) {
                            setRefreshing(true);
                        }
                    }
                    recyclerView.setVisibility(result.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                    // The header reports one child when the result has a banner and two otherwise.
                    recyclerViewHeader.setNumberOfChildren(result.isHasBanner() ? 1 : 2);
                }
            }

            @Override
            public void onError(ErrorCollector error, int type) {
                if (adapter != null) {
                    boolean flag = loadingView.getVisibility() == View.VISIBLE;
                    loadingView.setVisibility(View.INVISIBLE);
                    // Only type 1 errors change the adapter state, to 2; only type 0 errors after
                    // the first load close the header as failed.
                    if (type == 1) {
                        adapter.setLoadState(2);
                    }
                    if (!flag) {
                        if (type == 0) {
                            setRefreshing(false);
                        }
                    }
                }
            }
        });
        dataLoader.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only when no view is kept; onDetach nulls it to force a new one.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_girl_content, null);
            refreshLayout = (CustomPtrFrameLayout) contentView.findViewById(R.id.swipeRefreshLayout);
            refreshLayout.disableWhenHorizontalMove(true);
            setupRefreshHandler();
            recyclerView = (LoadMoreRecyclerView) contentView.findViewById(R.id.recylerView);
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new RecommendUserAdapter();
            recyclerView.setAdapter(adapter);
            adapter.setOnSwipeLockListener(new CustomViewPager.OnSwipeLockListener() {
                @Override
                public void onSwipeLockChanged(boolean isSwipeLocked) {
                    refreshLayout.setEnabled(!isSwipeLocked);
                    recyclerView.requestDisallowInterceptTouchEvent(isSwipeLocked);
                }
            });
            recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            loadingView = (ProgressBar) contentView.findViewById(R.id.loading);
            networkTipView = (LinearLayout) contentView.findViewById(R.id.network_tip);
        }

        // A view can have only one parent, so the kept view must leave its old container before
        // the framework adds it again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        networkTipHeight = getResources().getDimensionPixelSize(R.dimen.not_network_tip_height);
        broadcastHeight = getResources().getDimensionPixelSize(R.dimen.msg_broadcast_height);
        recyclerViewHeader = (RecyclerViewHeader) contentView.findViewById(R.id.header);
        updateLayoutMargins();
        recyclerView.setupScrollTracking();
        recyclerView.setOnUpDownScrollListener(new OnUpDownScrollListener() {
            @Override
            public void onScroll(int dx, int dy, int offset) {
                // Moves the header up by the scroll delta and clamps it to [-titleBarHeight, 0];
                // with a 120 px title bar, a header at y -100 and dy 50 ends at -120. The tip and
                // bottom views copy that value, or 0 when there is no header.
                float translationY = 0;
                if (headerView != null) {
                    translationY = headerView.getY() - dy;
                    if (translationY < -titleBarHeight) {
                        translationY = -titleBarHeight;
                    } else if (translationY > 0) {
                        translationY = 0;
                    }
                    headerView.setTranslationY(translationY);
                }
                if (networkTipView != null) {
                    networkTipView.setTranslationY(translationY);
                }
                if (bottomView != null) {
                    bottomView.setTranslationY(translationY);
                }
            }

            @Override
            public void onScrollEnd() {

            }
        });
        initData();
        return contentView;
    }

    /**
     * Clears the adapter so late loader callbacks are ignored, and drops the view so the next
     * onCreateView inflates it again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        adapter.clear();
        adapter = null;
        contentView = null;
    }

    /**
     * Shows success or failure in the header, then closes it 300 ms later so the status stays
     * visible briefly.
     */
    private void setRefreshing(final boolean success) {
        refreshLayout.setRefreshStatu(success);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        }, 300L);
    }

    private void setupRefreshHandler() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is scrolled to its top, using the library's
                // default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The loader exists only after the first onCreateView.
                if (dataLoader != null) {
                    dataLoader.refresh();
                }
            }
        });
    }

    /**
     * Shows state 1 before the request starts; does nothing once the loader reports no more pages.
     */
    private void loadMore() {
        if (dataLoader.hasMore()) {
            adapter.setLoadState(1);
            dataLoader.loadMore();
        }
    }

    /**
     * Reserves space for the title bar plus the visible overlays: with a 100 px title bar, a
     * visible 40 px tip and a visible 60 px bottom view, the pull header gets a top margin of 200
     * and a bottom margin of -200, and the list header height is 200. The negative bottom margin
     * offsets the top one so the header's overall extent stays the same. The list header is then
     * attached again to apply its new height.
     */
    private void updateLayoutMargins() {
        int height = 0;
        int lightBgHeight = 0;
        if (networkTipView.getVisibility() == View.VISIBLE) {
            height = networkTipHeight;
        }
        if (bottomView != null && bottomView.getVisibility() == View.VISIBLE) {
            lightBgHeight = broadcastHeight;
        }

        ViewGroup.LayoutParams params = refreshLayout.getCustomPtrHeader().getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(params);
        marginLayoutParams.bottomMargin = -titleBarHeight - height - lightBgHeight;
        marginLayoutParams.topMargin = titleBarHeight + height + lightBgHeight;
        refreshLayout.getCustomPtrHeader().setLayoutParams(marginLayoutParams);
        ViewGroup.LayoutParams layoutParams = recyclerViewHeader.getLayoutParams();
        layoutParams.height = titleBarHeight + height + lightBgHeight;
        recyclerViewHeader.setLayoutParams(layoutParams);
        recyclerViewHeader.attachTo(recyclerView, true);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        isResumed = false;
    }

    /**
     * Skipped while a load is running; otherwise it resets the overlay translations, scrolls to
     * the first item, shows the refresh header and refreshes. The tip is reset only when a header
     * view is set.
     */
    @Override
    public void reloadIfStale() {
        super.reloadIfStale();
        if (!dataLoader.isLoading()) {
            if (headerView != null) {
                headerView.setTranslationY(0);
                networkTipView.setTranslationY(0);
            }
            if (bottomView != null) {
                bottomView.setTranslationY(0);
            }
            recyclerView.scrollToItem(0);
            refreshLayout.autoRefresh();
            dataLoader.refresh();
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        isResumed = true;
        if (pendingLayoutUpdate) {
            pendingLayoutUpdate = false;
            // Posted so the margins are recomputed after the now-visible view has a chance to lay
            // out.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    updateLayoutMargins();
                }
            });
        }

        // 1000 * 60 * 2 = 120 000 ms, so a page shown two minutes or more after the last result
        // reloads.
        if (lastRefreshTime != -1 && System.currentTimeMillis() - lastRefreshTime >= 1000 * 60 * 2) {
            reloadIfStale();
        }
    }

    /**
     * Also sets the tip's top margin to the title bar height, plus the broadcast height when the
     * bottom view is visible; this part runs even while the page is hidden.
     */
    public void updateTopMargin() {
        if (isResumed) {
            updateLayoutMargins();
        } else {
            pendingLayoutUpdate = true;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) networkTipView.getLayoutParams();
        params.topMargin = bottomView != null && bottomView.getVisibility() == View.VISIBLE ? titleBarHeight + broadcastHeight : titleBarHeight;
        networkTipView.setLayoutParams(params);
    }

    @Override
    public void onNetworkStatusChanged(boolean isHidden) {
        // isHidden true hides the tip; the margins then shrink by the tip height, or wait until
        // the page is shown.
        networkTipView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        if (isResumed) {
            updateLayoutMargins();
        } else {
            pendingLayoutUpdate = true;
        }
    }

    /**
     * Recomputes margins at once only when the bottom view is visible, whether or not the page is
     * shown.
     */
    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
        if (bottomView.getVisibility() == View.VISIBLE) {
            updateLayoutMargins();
        }
    }
}
