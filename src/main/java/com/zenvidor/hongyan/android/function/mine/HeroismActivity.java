/*
 * Shows a paged, pull-to-refresh list of BeautyBean items, with no user parameter. initView wires
 * up the list, load-more and the refresh handler, and loadList creates the BeautyListLoader with
 * its paged view. Every page or error callback ends in updateList, which switches the spinner, the
 * no-data view and the no-network view. It follows the same flow as FansActivity, but has no
 * tip-bar header and posts no event when closed.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.pagination.SwipeRefreshPagedView;
import com.zenvidor.hongyan.android.function.mine.adapter.HeroismAdapter;
import com.zenvidor.hongyan.android.function.mine.bean.BeautyBean;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class HeroismActivity extends SystemBarTintActivity {

    private CustomPtrFrameLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HeroismAdapter adapter;
    /**
     * Null until loadList runs and again after onDestroy. The load-more and refresh handlers skip
     * it while it is null.
     */
    private BeautyListLoader pager;
    private View noDataView;
    private ProgressBar loadingBar;
    private View noNetworkView;

    private void initView() {
        SimpleActionBar actionBar = findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_heroism);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingBar = findViewById(R.id.loading);
        noNetworkView = findViewById(R.id.ll_no_network_layout);

        recyclerView = this.findViewById(R.id.recylerView);
        refreshLayout = this.findViewById(R.id.swipeRefreshLayout);

        adapter = new HeroismAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more requests reach the pager only after loadList has created it.
                if (pager != null) {
                    pager.loadFromLocalCache();
                }
            }
        });

        noDataView = findViewById(R.id.layout_nodata);

        setupRefresh();
    }

    private void loadList() {
        loadingBar.setVisibility(View.VISIBLE);
        // Each callback runs the base paged-view behaviour before updating this screen's own
        // views.
        pager = new BeautyListLoader(this, new SwipeRefreshPagedView<BeautyBean>(adapter, null) {
            @Override
            public void showError(String errorMsg) {
                super.showError(errorMsg);
                // Refreshing is stopped only if the pager still reports loading when the error
                // arrives.
                if (pager != null && pager.isLoading()) {
                    HeroismActivity.this.setRefreshing(false);
                }
                updateList(null, false);
            }

            @Override
            public void showFirstPage(List<BeautyBean> datas, int statusCode) {
                super.showFirstPage(datas, statusCode);
                // setRefreshing(true) still completes the refresh 300 ms later, so a finished
                // first page ends any pull gesture.
                if (pager != null && !pager.isLoading()) {
                    HeroismActivity.this.setRefreshing(true);
                }
                updateList(datas, true);
            }

            @Override
            public void appendItems(List<BeautyBean> items, int statusCode) {
                super.appendItems(items, statusCode);
                // Appended pages also go through updateList, which hides the spinner and the
                // no-network view.
                updateList(items, true);
            }

            @Override
            public void showLoadMoreError(String error) {
                super.showLoadMoreError(error);
            }
        });
        // Load-more is enabled before the first reload.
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heroism_list);
        initView();
        loadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling adapter makes updateList ignore callbacks that arrive after destroy.
        adapter.clear();
        adapter = null;
        pager = null;
    }

    private void setRefreshing(boolean start) {
        // Sets the state now and calls refreshComplete after 300 ms, whatever value was passed in.
        refreshLayout.setRefreshStatu(start);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        }, 300);
    }

    private void updateList(List<BeautyBean> datas, boolean isSuccess) {
        // Returns early once onDestroy has cleared the adapter.
        if (adapter == null) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
        // The adapter gets null on failure. On success datas is read for its size, so it must be
        // non-null.
        adapter.setData(datas);
        if (isSuccess) {
            noNetworkView.setVisibility(View.GONE);
            // An empty page shows one fixed no-data text. A non-empty page hides it again.
            if (datas.size() <= 0) {
                noDataView.setVisibility(View.VISIBLE);
                TextView tv = noDataView.findViewById(R.id.tv_nodata_tag);
                tv.setText(getString(R.string.str_haoqizhi_nodata_tag));
                return;
            } else {
                noDataView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            // A failure only shows the no-network view. The list and the no-data view keep their
            // current state.
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }
}
