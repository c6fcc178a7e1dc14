/*
 * Shows a pull-to-refresh, load-more list of BeautyBean items held in a BeautyAdapter. onCreate
 * inflates the layout and calls initView, which wires the views, the load-more listener and the
 * pull handler. It then calls loadData, which builds a QinmiFriendListLoader whose paged-view
 * callbacks all pass their result to showData, and showData switches between the progress bar, the
 * empty view and the no-network view. Pull-down and load-more both act through the shared
 * beautyRequest field, so they do nothing before loadData sets it or after onDestroy clears it.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.pagination.SwipeRefreshPagedView;
import com.zenvidor.hongyan.android.function.mine.adapter.BeautyAdapter;
import com.zenvidor.hongyan.android.function.mine.bean.BeautyBean;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 蜜友列表
 */
public class HoneyFriendActivity extends SystemBarTintActivity {
	private LoadMoreRecyclerView recyclerView;
	private CustomPtrFrameLayout refreshLayout;
	private BeautyAdapter adapter;
	private LinearLayoutManager layoutManager;
	private View noNetworkLayout;
	private View noDataLayout;
	private ProgressBar progressBar;
	/**
	 * Loader shared by the refresh and load-more listeners; it is null before loadData runs and
	 * after onDestroy, and both listeners check for that.
	 */
	private QinmiFriendListLoader beautyRequest;

	private void initView() {
		SimpleActionBar actionBar = (SimpleActionBar) this.findViewById(R.id.title_bar);
		actionBar.setTitle(R.string.title_honey_friend);
		actionBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.loading);
		noNetworkLayout = findViewById(R.id.ll_no_network_layout);
		recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recylerView);
		refreshLayout = (CustomPtrFrameLayout) findViewById(R.id.swipeRefreshLayout);

		adapter = new BeautyAdapter();
		recyclerView.setAdapter(adapter);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(false);
		// Scrolling to the end of the list calls loadFromLocalCache on the current loader.
		recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (null != beautyRequest) {
					beautyRequest.loadFromLocalCache();
				}
			}
		});
		noDataLayout = findViewById(R.id.layout_nodata);
		initRefresh();
	}

	private void loadData() {
		progressBar.setVisibility(View.VISIBLE);
		// Every override calls super first so the adapter-backed paged view still runs its own
		// handling, then forwards to showData; the two error callbacks pass success false.
		beautyRequest = new QinmiFriendListLoader(this, new SwipeRefreshPagedView<BeautyBean>(adapter, null) {
			@Override
			public void showError(String error) {
				super.showError(error);
				// The refresh header is ended with false only while the loader still reports that
				// it is loading.
				if (beautyRequest != null&&beautyRequest.isLoading()) {
					HoneyFriendActivity.this.setRefreshing(false);
				}
				HoneyFriendActivity.this.showData(null, false);
			}

			@Override
			public void showFirstPage(List<BeautyBean> items, int totalCount) {
				super.showFirstPage(items, totalCount);
				// After a first page arrives and the loader is no longer loading, the header is
				// set with true; setRefreshing still completes it 300 ms later.
				if (beautyRequest != null && !beautyRequest.isLoading()) {
					HoneyFriendActivity.this.setRefreshing(true);
				}
				HoneyFriendActivity.this.showData(items, true);
			}

			@Override
			public void appendItems(List<BeautyBean> items, int totalCount) {
				super.appendItems(items, totalCount);
				HoneyFriendActivity.this.showData(items, true);
			}

			@Override
			public void showLoadMoreError(String error) {
				super.showLoadMoreError(error);
				HoneyFriendActivity.this.showData(null, false);
			}
		});
		// The load-more state is reset before reload so the new data set starts paging from a
		// fresh state.
		recyclerView.resetLoadMore();
		beautyRequest.reload();
	}

	private void initRefresh() {
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when PtrDefaultHandler finds the content scrolled
				// to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (null != beautyRequest) {
					beautyRequest.reload();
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
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the adapter is null, showData returns at once for any loader callback that arrives
		// late. With beautyRequest null, the pull and load-more listeners do nothing.
		adapter.clear();
		adapter = null;
		beautyRequest = null;
	}

	private void setRefreshing(final boolean isRshing) {
		// Whatever flag is passed, refreshComplete is posted 300 ms later, so the header always
		// closes.
		refreshLayout.setRefreshStatu(isRshing);
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.refreshComplete();
			}
		}, 300);
	}
	
	/**
	 * 启动蜜友列表
	 * 
	 * @param activity
	 */
	public static void start(Context activity) {
		Intent intent = new Intent(activity, HoneyFriendActivity.class);
		activity.startActivity(intent);
	}


	/**
	 *  显示数据或者显示无数据、错误页面
	 * @param items
	 * @param success
	 */
	private void showData(List<BeautyBean> items, boolean success) {
		// Guards against callbacks that arrive after onDestroy.
		if (adapter == null) {
			return;
		}
		progressBar.setVisibility(View.GONE);
		// Items are added before the views are chosen, so an empty success list still goes through
		// addItems.
		adapter.addItems(items);

		if (success) {
			noNetworkLayout.setVisibility(View.GONE);
			// A successful load with zero items, for example an empty first page, shows the empty
			// view and fills in its text and icon each time; the recycler's visibility is not
			// changed in this branch.
			if (items.size() <= 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				TextView textView = (TextView) noDataLayout.findViewById(R.id.tv_nodata_tag);
				textView.setText(getString(R.string.title_no_honey_friend));
				ImageView imageView = (ImageView) noDataLayout.findViewById(R.id.iv_nodata_icon);
				imageView.setImageResource(R.drawable.icon_nodata_new);
			} else {
				noDataLayout.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			}
		} else {
			// Failure shows the no-network view and leaves the empty view and the list as they
			// were.
			noNetworkLayout.setVisibility(View.VISIBLE);
		}

	}

}
