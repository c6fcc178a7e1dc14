/*
 * Shows a paged, pull-to-refresh list of fans for the uid given in the launch intent, with a list
 * type passed on to the adapter. onCreate reads the extras, initView wires up the list and the
 * refresh handler, and loadFans creates the FansListLoader. Every page or error callback from the
 * loader goes to updateList, which switches the spinner, the no-data view and the no-network view.
 * On the signed-in user's own list, a FansCountEvent of any type other than 2 adds a tip bar as
 * the list header. Closing the screen posts a type 2 event of its own.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.pagination.SwipeRefreshPagedView;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.UserGirlBean;
import com.zenvidor.hongyan.android.function.mine.adapter.FansAdapter;
import com.zenvidor.hongyan.android.function.mine.message.FansCountEvent;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;
import com.zenvidor.hongyan.android.view.RecyclerViewHeader;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class FansActivity extends SystemBarTintActivity {

    private CustomPtrFrameLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private RecyclerViewHeader headerView;
    private LinearLayoutManager layoutManager;
    private FansAdapter adapter;
    /**
     * Uid whose fans are listed. It is compared with the signed-in uid to choose the empty-list
     * text and to accept tip-bar events.
     */
    private String userId = null;
    /**
     * Type read from the launch intent, 1 when absent, and passed to the adapter.
     */
    private int listType;
    /**
     * Null until loadFans runs and again after onDestroy. The refresh and load-more handlers check
     * it before use.
     */
    private FansListLoader pager;
    private View noDataView;
    private ProgressBar loadingBar;
    private View noNetworkView;

    private void initView() {
        SimpleActionBar actionBar = findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_fans);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingBar = findViewById(R.id.loading);
        noNetworkView = findViewById(R.id.ll_no_network_layout);

        refreshLayout = this.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setEnabled(true);
        recyclerView = this.findViewById(R.id.recylerView);
        headerView = (RecyclerViewHeader) findViewById(R.id.header);

        adapter = new FansAdapter(listType);
        adapter.setUserId(userId);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more requests are dropped while pager is null.
                if (pager != null) {
                    pager.loadFromLocalCache();
                }
            }
        });

        noDataView = findViewById(R.id.layout_nodata);

        setupRefresh();
    }

    private void loadFans() {
        loadingBar.setVisibility(View.VISIBLE);
        // Each paged-view callback runs the base behaviour first, then syncs this screen's own
        // views through updateList.
        pager = new FansListLoader(this, userId, new SwipeRefreshPagedView<UserGirlBean>(adapter, null) {
            @Override
            public void showError(String errorMsg) {
                super.showError(errorMsg);
                // Refreshing is stopped only if the pager still reports loading when the error
                // arrives.
                if (pager != null && pager.isLoading()) {
                    FansActivity.this.setRefreshing(false);
                }
                updateList(null, false);
            }

            @Override
            public void showFirstPage(List<UserGirlBean> datas, int statusCode) {
                super.showFirstPage(datas, statusCode);
                if (pager != null && !pager.isLoading()) {
                    FansActivity.this.setRefreshing(true);
                }
                // A first page hides a visible header that holds the tip bar. The negative top
                // padding equal to its height pulls the list up over the space it took.
                if (headerView.getVisibility() == View.VISIBLE && headerView.getChildCount() != 0) {
                    recyclerView.setPadding(0, -headerView.getHeight(), 0, 0);
                    headerView.setVisibility(View.GONE);
                }
                updateList(datas, true);
            }

            @Override
            public void appendItems(List<UserGirlBean> items, int statusCode) {
                super.appendItems(items, statusCode);
                updateList(items, true);
            }

            @Override
            public void showLoadMoreError(String error) {
                super.showLoadMoreError(error);
                // adapter is null only after onDestroy, so this check keeps a late error from
                // touching the spinner.
                if (adapter != null) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
        // Load-more is enabled before the first reload so that later pages can be requested.
        recyclerView.enableLoadMore();
        pager.reload();
    }

    private void setupRefresh() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (pager != null) {
                    pager.reload();
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // A type 2 event is posted on every close. onEventMainThread ignores type 2, so this
        // screen does not react to its own event.
        FansCountEvent event = new FansCountEvent();
        event.type = 2;
        sfApplication.postEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        userId = getIntent().getStringExtra("uid");
        listType = getIntent().getIntExtra("type", 1);
        initView();
        loadFans();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling adapter makes updateList return early for any callback that arrives after
        // destroy.
        adapter.clear();
        adapter = null;
        pager = null;
    }

    public void onEventMainThread(FansCountEvent event) {
        // Acts only on the signed-in user's own list and on events other than type 2. It shows the
        // list, inflates a full-width tip bar, adds it to the header and attaches the header with
        // zero padding, undoing the hiding done in showFirstPage. Each such event adds one more
        // bar.
        if (AccountManager.getInstance().getAccountInfo().getUid().equals(userId) && event.type != 2) {
            recyclerView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            View bar = LayoutInflater.from(this).inflate(R.layout.layout_common_tip_bar, null);
            bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tVew = bar.findViewById(R.id.tv_tip_bar);
            tVew.setText(R.string.str_newfans_tips);
            headerView.addView(bar);
            headerView.attachTo(recyclerView, true);
            headerView.setVisibility(View.VISIBLE);
            recyclerView.setPadding(0, 0, 0, 0);
        }
    }

    private void setRefreshing(boolean start) {
        // Sets the refresh state now and calls refreshComplete 300 ms later, whichever state was
        // passed in.
        refreshLayout.setRefreshStatu(start);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        }, 300);
    }

    /**
     * Launches this screen with the uid and type extras that onCreate reads.
     */
    public static void start(Context context, String uid, int type) {
        Intent intent = new Intent(context, FansActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void updateList(List<UserGirlBean> datas, boolean isSuccess) {
        if (adapter == null) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
        // The adapter gets the list as received, which is null on failure. On success datas must
        // be non-null, because its size is read.
        adapter.setData(datas);
        if (isSuccess) {
            noNetworkView.setVisibility(View.GONE);
            // An empty page shows the no-data view and returns early. The signed-in user's own
            // list gets one of two texts depending on isUserRole; anyone else's list gets the
            // general fans text.
            if (datas.size() <= 0) {
                noDataView.setVisibility(View.VISIBLE);
                if (AccountManager.getInstance().getAccountInfo().getUid().equals(userId)) {
                    String tips = null;
                    if (AccountManager.getInstance().isUserRole()) {
                        tips = getString(R.string.str_fans_nodata_tag);
                    } else {
                        tips = getString(R.string.title_beauty_fans_nodata);
                    }
                    TextView tv = noDataView.findViewById(R.id.tv_nodata_tag);
                    tv.setText(tips);
                } else {
                    TextView tv = noDataView.findViewById(R.id.tv_nodata_tag);
                    tv.setText(getString(R.string.title_fans_nodata));
                }
                return;
            } else {
                noDataView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            // Failure only shows the no-network view. A later successful page hides it, and a
            // non-empty page also hides the no-data view.
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }
}
