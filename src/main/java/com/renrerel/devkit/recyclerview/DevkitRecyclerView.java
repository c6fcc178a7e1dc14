/*
 * A pull-to-refresh list: a PtrFrameLayout wraps a RecyclerView beside containers for an error
 * view, an empty view and a separate total-empty view, all inflated from devkit_reycler_view.
 * setItemProviders must run before the data, drag, swipe and load-more methods, because it creates
 * the MultiItemAdapter and drag helper they dereference. A pull ends in onRefreshBegin, which
 * hands this view as a DataView to the RefreshListener; the caller answers with showData,
 * showEmpty or onError, each of which completes the refresh. A load-more goes through a() to the
 * LoadMoreListener and is answered with onData, onEmpty or onFail. Touch handling records swipe
 * direction and child scroll state, which checkCanDoRefresh reads to decide whether a pull may
 * start.
 */
package com.renrerel.devkit.recyclerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renrerel.devkit.R;
import com.renrerel.devkit.recyclerview.adapter.MultiItemAdapter;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;
import com.renrerel.devkit.recyclerview.holder.LoadMoreView;
import com.renrerel.devkit.recyclerview.holder.DevkitViewHolder;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.util.List;

/**
 * Left abstract: subclasses supply createHolder from HolderCreator<K>.
 */
public abstract class DevkitRecyclerView<T extends DevkitItem, K extends DevkitViewHolder>
        extends FrameLayout implements PtrHandler, com.chad.library.a.a.b_2.h, DataLoadListener<T>, DataView<T>,
        HolderCreator<K> {

    private PtrFrameLayout ptrLayout;
    private FrameLayout contentLayout;
    protected RecyclerView recyclerView;
    private FrameLayout exceptionLayout;
    private FrameLayout emptyLayout;
    private FrameLayout totalEmptyLayout;

    protected MultiItemAdapter<T, K> adapter;

    /**
     * Created once per view and handed to each adapter built in setItemProviders.
     */
    private HideableAdapter loadMoreView = new LoadMoreView();

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    private View errorView;
    private View emptyView;
    private View totalEmptyView;

    // Drag-and-drop
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    /**
     * Rebuilt with every new adapter in setItemProviders and null until then, so setSwipeMoveFlag
     * must come after it.
     */
    private com.chad.library.a.a.e.a_2 dragCallback;

    private ScrollVisibilityListener scrollListener;
    private TouchInterceptor touchInterceptor;
    /**
     * Touch-down point saved in dispatchTouchEvent; each move is measured against it.
     */
    private float downX, downY;
    /**
     * Returned by checkCanDoRefresh when a linear layout holds no items; false by default, so an
     * empty list cannot be pulled unless this is enabled.
     */
    private boolean canCrossRefresh;
    /**
     * Written on every move and read by checkCanDoRefresh; starts true so a pull can begin before
     * any move has been seen, and keeps the last move's value across touch-downs.
     */
    private boolean verticalSwipe = true;
    /**
     * Read by a() and re-applied to the adapter in showData.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Cleared while a child of the RecyclerView asks its parents not to intercept;
     * checkCanDoRefresh refuses a pull then.
     */
    private boolean scrollIdle = true;

    public DevkitRecyclerView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DevkitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * While one is set, shouldIntercept() returning false takes the gesture from the children and
     * feeds it to handleTouch; returning true keeps default handling.
     */
    public interface TouchInterceptor {

        boolean shouldIntercept();

        void handleTouch(MotionEvent ev);
    }

    public DevkitRecyclerView(Context context) {
        super(context);
        initView();
    }

    public void removeOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.removeOnScrollListener(listener);
    }

    /**
     * Needs the adapter from setItemProviders.
     */
    public void addItems(List<T> data) {
        adapter.a(data);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    public void autoRefresh() {
        ptrLayout.autoRefresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Example: down at (100,100) then a move to (110,140) gives dx 10 and dy 40, a
            // vertical swipe; a move to (150,120) gives dx 50 over dy 20, so not; any upward move
            // has dy below 0, so not.
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // only a mostly vertical downward drag may start a refresh
            verticalSwipe = dy > 0 && Math.abs(dx) < Math.abs(dy);
        }
        // The event is always passed on; recording it never consumes it.
        return super.dispatchTouchEvent(ev);
    }

    public void autoRefreshAtOnce() {
        ptrLayout.autoRefresh(true, 0);
    }

    public void refreshComplete() {
        ptrLayout.refreshComplete();
    }

    public int getCount() {
        return adapter.getItemCount();
    }

    public int getHeaderCount() {
        return adapter.h();
    }

    public List<T> getItemList() {
        return adapter.e();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The exception view replaces the list only when adapter.h() is 0; with h() at 1, say, the
     * list stays visible and the exception layout is hidden. The pull header is completed in both
     * cases.
     */
    public void onError() {
        setTotalEmptyVisible(false);
        emptyLayout.setVisibility(View.GONE);
        if (adapter.h() > 0) {
            exceptionLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            exceptionLayout.setVisibility(VISIBLE);
        }
        ptrLayout.refreshComplete();
    }

    /**
     * Load-more failure: hides the total-empty view, leaves list and layout visibility as they are
     * and defers to adapter.u().
     */
    public void onFail() {
        setTotalEmptyVisible(false);
        adapter.u();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchInterceptor == null) {
            return super.onInterceptTouchEvent(ev);
        }

        if (touchInterceptor.shouldIntercept()) {
            return super.onInterceptTouchEvent(ev);
        }

        // Returning true takes the gesture from the RecyclerView, so its later events arrive in
        // onTouchEvent instead of reaching the children.
        touchInterceptor.handleTouch(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchInterceptor == null) {
            return super.onTouchEvent(ev);
        }

        if (touchInterceptor.shouldIntercept()) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return super.onTouchEvent(ev);
        }

        // Keeps ancestors from stealing the gesture while the interceptor owns it; the branch
        // above releases that hold when default handling resumes.
        getParent().requestDisallowInterceptTouchEvent(true);
        touchInterceptor.handleTouch(ev);
        return true;
    }

    public void setCanCrossRefresh(boolean can) {
        canCrossRefresh = can;
    }

    public void setData(List<T> list) {
        adapter.b(list);
    }

    /**
     * Passing null leaves the empty container with no child.
     */
    public void setEmpty(View view) {
        emptyLayout.removeAllViews();
        emptyView = view;
        if (view != null) {
            emptyLayout.addView(emptyView);
        }
    }

    public void setHeaderHandler(PtrUIHandler handler) {
        // Handlers that are not Views are ignored without error; a View handler becomes both the
        // pull header and a UI listener.
        if (handler instanceof View) {
            ptrLayout.addPtrUIHandler(handler);
            ptrLayout.setHeaderView((View) handler);
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so checkCanDoRefresh and the scroll listener
     * treat grids as linear layouts.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The span count is read once here, so changing it on the grid later leaves full-width
            // items at the old count. The lookup asks the adapter for view types, so the adapter
            // must exist by layout time. Example with 3 columns: a listed type takes 3 spans, any
            // other type 1.
            final int spanCount = gridLayoutManager.getSpanCount();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // these view types span all columns
                    switch (adapter.getItemViewType(i)) {
                        case 273:
                        case 546:
                        case 819:
                        case 1365:
                            return spanCount;
                        default:
                            return 1;
                    }
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setLoadMoreBottom(com.chad.library.a.a.g.a_2 adapter) {
        this.adapter.a(adapter);
    }

    /**
     * Bound to the current adapter and drag helper; a later setItemProviders builds new ones
     * without this listener, so it must be set again.
     */
    public void setOnDragListener(com.chad.library.a.a.f.a_2 listener) {
        adapter.a(listener);
        adapter.a(itemTouchHelper);
    }

    public void setOnInterceptListener(TouchInterceptor listener) {
        touchInterceptor = listener;
    }

    public void setOnRefresh(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshError(View errorView) {
        exceptionLayout.removeAllViews();
        this.errorView = errorView;
        exceptionLayout.addView(errorView);
    }

    public void setRequestMore(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setSwipeListener(com.chad.library.a.a.f.b_2 listener) {
        // Bound to the current adapter; a later setItemProviders call drops it.
        adapter.a(listener);
        adapter.w();
    }

    public void setSwipeMoveFlag(int flags) {
        dragCallback.a(flags);
    }

    public void setTotalEmptyView(View totalEmptyView) {
        this.totalEmptyView = totalEmptyView;
        totalEmptyLayout.addView(totalEmptyView);
    }

    /**
     * Does nothing until setTotalEmptyView has supplied a view.
     */
    public void setTotalEmptyVisible(boolean visible) {
        if (totalEmptyView != null) {
            if (visible) {
                totalEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                totalEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setUIHandler(PtrUIHandler handler) {
        ptrLayout.addPtrUIHandler(handler);
    }

    /**
     * Must run before any data, drag, swipe or load-more call; calling it again replaces the
     * adapter, drag callback and helper.
     */
    public void setItemProviders(ItemProvider... itemDelegates) {
        adapter = new MultiItemAdapter<>(this, this, itemDelegates);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        // The same registration setLoadMoreEnabled(true) makes; setLoadMoreEnabled(false) passes
        // null in place of this view.
        adapter.a(this, recyclerView);
        adapter.a(loadMoreView);

        // The old helper is detached first so a repeated call does not leave two helpers on one
        // RecyclerView.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        dragCallback = new com.chad.library.a.a.e.a_2(adapter);
        itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // setSwipeMoveFlag later passes the caller's own flags to this same method.
        dragCallback.a(48);
    }

    /**
     * Load-more success: goes through addItems rather than setData, then adapter.s(); the empty
     * and error layouts keep their visibility.
     */
    @Override
    public void onData(List<T> list) {
        addItems(list);
        adapter.s();
    }

    /**
     * Load-more returned nothing: hides the total-empty view and defers to adapter.t().
     */
    @Override
    public void onEmpty() {
        setTotalEmptyVisible(false);
        adapter.t();
    }

    /**
     * Unlike onError, the list also stays visible when adapter.g() is above 0; for example h() of
     * 0 with g() of 2 keeps the list and hides the empty layout.
     */
    public void showEmpty() {
        setTotalEmptyVisible(false);
        exceptionLayout.setVisibility(View.GONE);
        if (adapter.h() > 0 || adapter.g() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(VISIBLE);
        }
        ptrLayout.refreshComplete();
    }

    /**
     * Attached in initView. It tracks only linear layouts, grids included, and clears its
     * references for any other manager so updateVisibleItems returns early.
     */
    private class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
        private RecyclerView recyclerView;
        LinearLayoutManager layoutManager;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                if (layoutManager != recyclerView.getLayoutManager()) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
                this.recyclerView = recyclerView;
            } else {
                this.recyclerView = null;
                layoutManager = null;
            }
            // Runs on every scroll callback, so each attached holder gets onResume or onRecycle
            // over and over; those methods must tolerate repeated calls.
            updateVisibleItems();
        }

        public void updateVisibleItems() {
            if (layoutManager == null || recyclerView == null) {
                return;
            }
            // Example: firstVisible 3 and lastVisible 7 send position 5 to onResume and position 2
            // to onRecycle; a holder with no adapter position (-1) also lands in onRecycle while
            // firstVisible is 0 or more.
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // Children whose adapter position lies within firstVisible..lastVisible inclusive get
            // onResume(), all others onRecycle(). Views without a DevkitViewHolder are skipped.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child == null) {
                    continue;
                }
                if (!(recyclerView.getChildViewHolder(child) instanceof DevkitViewHolder)) {
                    continue;
                }
                DevkitViewHolder holder = (DevkitViewHolder) recyclerView.getChildViewHolder(child);
                int adapterPos = holder.getAdapterPosition();
                if (adapterPos < firstVisible || adapterPos > lastVisible) {
                    holder.onRecycle();
                } else {
                    holder.onResume();
                }
            }
        }
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * The position counts data items only; adapter.h() is added to reach the adapter position, so
     * position 2 with h() of 1 notifies position 3.
     */
    public void notifyItemChangedAtPosition(int position) {
        adapter.notifyItemChanged(position + adapter.h());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.devkit_reycler_view, this, true);
        ptrLayout = (PtrFrameLayout) findViewById(R.id.ptr_fl);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        recyclerView = (RecyclerView) findViewById(R.id.innerRecyclerView);
        exceptionLayout = (FrameLayout) findViewById(R.id.fl_exception);
        emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);
        totalEmptyLayout = (FrameLayout) findViewById(R.id.fl_total_empty);
        // RecyclerView forwards requestDisallowInterceptTouchEvent to its item touch listeners, so
        // a child claiming the gesture marks scrolling busy and blocks a pull.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                scrollIdle = !disallowIntercept;
            }
        });

        scrollListener = new ScrollVisibilityListener();
        recyclerView.addOnScrollListener(scrollListener);
        // Default manager, replaced by any setLayoutManager call.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ptrLayout.setPtrHandler(this);

        // With attachToRoot true, inflate returns the container, so errorView and emptyView hold
        // exceptionLayout and emptyLayout rather than the inflated children.
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.devkit_view_error, exceptionLayout, true);
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.devkit_view_empty, emptyLayout, true);
    }

    @Override
    public void a() {
        if (loadMoreEnabled && loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /**
     * Needs the adapter. Disabling passes null where enabling passes this view, and calls
     * adapter.c before that call rather than after it.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (enabled) {
            adapter.a(this, recyclerView);
            adapter.c(true);
        } else {
            adapter.c(false);
            adapter.a(null, recyclerView);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (adapter == null) {
            return false;
        }

        if (!verticalSwipe) {
            return false;
        }

        if (adapter.y()) {
            return false;
        }

        if (scrollIdle) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) manager;
                if (linearManager.getItemCount() == 0) {
                    return canCrossRefresh;
                } else {
                    return !recyclerView.canScrollVertically(-1);
                }
            } else if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = ((StaggeredGridLayoutManager) manager);
                if (staggeredGridLayoutManager.getItemCount() == 0) {
                    return false;
                } else {
                    return !recyclerView.canScrollVertically(-1);
                }
            }
        }
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (null != refreshListener) {
            adapter.c(false);
            if (adapter.e().size() == 0) {
                setTotalEmptyVisible(true);
            }
            refreshListener.onRefresh(this);
        }
    }

    @Override
    public void showData(List<T> list) {
        setTotalEmptyVisible(false);
        setData(list);
        adapter.c(loadMoreEnabled);
        exceptionLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        ptrLayout.refreshComplete();
    }
}
