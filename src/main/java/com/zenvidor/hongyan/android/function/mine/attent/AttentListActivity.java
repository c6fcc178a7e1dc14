/*
 * Shows a paged, pull-to-refresh list of the accounts a given uid follows, and lets the owner of
 * that list unfollow entries by swiping a row. The activity reads the uid and follow count from
 * its launch intent, builds the views and listeners, then gives an AttentListLoader a
 * SwipeRefreshPagedView whose callbacks all end in showData. showData pushes rows into
 * AttentListAdapter and copies the adapter's list back into dataList, which item clicks read. The
 * swipeEnabled flag, set by the swipe listener, and any open swipe menu are checked by the refresh
 * handler so that pulling down does not clash with an item swipe.
 */
package com.zenvidor.hongyan.android.function.mine.attent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.pagination.SwipeRefreshPagedView;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.UserGirlBean;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.detail.request.AttentionRequest;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;
import com.zenvidor.hongyan.android.view.LoadMoreListView;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.zenvidor.hongyan.android.view.swipelist.SwipeMenu;
import com.zenvidor.hongyan.android.view.swipelist.SwipeMenuCreator;
import com.zenvidor.hongyan.android.view.swipelist.SwipeMenuItem;
import com.zenvidor.hongyan.android.view.swipelist.SwipeMenuListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class AttentListActivity extends SystemBarTintActivity {

    private SwipeMenuListView listView;
    private CustomPtrFrameLayout refreshLayout;
    private AttentListAdapter adapter;
    /**
     * Rows asked for per request; handed to the loader before its first fetch and equal to the
     * loader's own default.
     */
    private int pageSize = 18;
    private ProgressBar loadingProgress;
    private View noNetworkLayout;
    private RelativeLayout noNetworkRefreshButton;
    private AttentListLoader loader;
    private View footerView;
    private ImageView footerIcon;
    private TextView footerText;
    private View noDataView;
    /**
     * Account whose follow list is shown; also compared with the signed-in account to decide
     * whether the unfollow swipe menu is offered.
     */
    private String uid = null;
    /**
     * Set to the swiped row when unfollow is tapped; the success callback only acts once it is not
     * -1.
     */
    private int currentPosition = -1;
    /**
     * Same list object the adapter holds, updated by showData; item clicks index into it, so it
     * must be non-null before a row can be clicked.
     */
    private List<UserGirlBean> dataList = null;
    /**
     * Follow count passed by the caller; below 1 the activity skips loading and shows the empty
     * view straight away.
     */
    private int attentNum = 0;
    /**
     * Launches the list for uid; attent_num is the caller's known follow count and decides in
     * onCreate whether anything is fetched.
     */
    public static void start2(Context context,  String uid, int attent_num) {
        Intent intent = new Intent(context, AttentListActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("attent_num", attent_num);
        context.startActivity(intent);
    }

    //item左滑期间为false，此时不允许下拉刷新
    private boolean swipeEnabled = true;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        attentNum = getIntent().getIntExtra("attent_num", 0);

        setContentView(R.layout.activity_attent_list2);
        initView();
        // noDataView is looked up inside bindListeners, which initView calls, so it is ready here.
        // With no follows the loader is never created, so pull-to-refresh later only resets the
        // header.
        if (attentNum < 1) {
            noDataView.setVisibility(View.VISIBLE);
            String noDataTag;
            // The empty-state text differs between the user role and any other role.
            if (AccountManager.getInstance().isUserRole()) {
                noDataTag = getString(R.string.str_attent_nodata_tag);
            } else {
                noDataTag = getString(R.string.title_beauty_attention_nodata);
            }
            TextView tv_tag = (TextView) noDataView.findViewById(R.id.tv_nodata_tag);
            tv_tag.setText(noDataTag);
        } else {
            loadData();
        }
    }


    private void initView() {
        SimpleActionBar simpleActionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        simpleActionBar.setTitle(R.string.title_attent);
        simpleActionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (SwipeMenuListView) findViewById(R.id.recylerView);
        refreshLayout = (CustomPtrFrameLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setEnabled(true);

        // Footer shown while the next page loads; its animation starts once here and it stays
        // hidden until onLoadMore.
        footerView = LayoutInflater.from(this).inflate(R.layout.loading_bar, null);
        footerView.setVisibility(View.GONE);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.loading_bar_height)));
        footerIcon = (ImageView) footerView.findViewById(R.id.icon);
        footerText = (TextView) footerView.findViewById(R.id.text);
        AnimationDrawable drawableAnim = (AnimationDrawable) footerIcon.getDrawable();
        drawableAnim.start();
        // The footer row sits after the data rows, which is why item clicks at position
        // dataList.size() or later are ignored.
        listView.addFooterView(footerView);
        adapter = new AttentListAdapter(this);
        listView.setAdapter(adapter);
        loadingProgress = (ProgressBar) findViewById(R.id.loading);
        noNetworkLayout = findViewById(R.id.ll_no_network_layout);
        noNetworkRefreshButton = (RelativeLayout) findViewById(R.id.rl_no_network_refresh);
        bindListeners();
    }

    private void loadData() {
        loadingProgress.setVisibility(View.VISIBLE);
        // Each call builds a fresh loader, so the no-network retry starts again from page 1.
        // Success callbacks pass true to showData; error callbacks pass false with the current
        // dataList, which brings up the no-network layout.
        loader = new AttentListLoader(this, uid, new SwipeRefreshPagedView<UserGirlBean>(adapter, null) {
            @Override
            public void showError(String msg) {
                super.showError(msg);
                setRefreshing(false);
                showData(dataList, false);
            }

            @Override
            public void showFirstPage(List<UserGirlBean> rows, int totalRecords) {
                super.showFirstPage(rows, totalRecords);
                // setRefreshing always schedules refreshComplete, so the header collapses whether
                // or not this branch runs.
                if (!loader.isLoading()) {
                    setRefreshing(true);
                }
                showData(rows, true);
            }

            @Override
            public void appendItems(List<UserGirlBean> items, int totalRecords) {
                super.appendItems(items, totalRecords);
                showData(items, true);
            }

            @Override
            public void showLoadMoreError(String msg) {
                super.showLoadMoreError(msg);
                if (loader.isLoading()) {
                    setRefreshing(false);
                }
                showData(dataList, false);
            }

        });
        // Page size must be set before refresh, since loadFirstPage copies it into the request
        // parameters.
        loader.setPageSize(pageSize);
        loader.refresh();
    }

    private void bindListeners() {
        // Tracks an item swipe in progress; checkCanDoRefresh refuses a pull while swipeEnabled is
        // false.
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeEnd(int position) {
                swipeEnabled = true;
                Logger.debug("swip end");
            }

            @Override
            public void onSwipeStart(int position) {
                swipeEnabled = false;
                Logger.debug("swipe start");
            }
        });

        noNetworkRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noNetworkLayout.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                loadData();
            }

        });

        listView.setLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Nothing happens when there is no loader (empty start) or no next page;
                // loadFromLocalCache just calls loadNextPage, which also ignores calls while a
                // fetch is running.
                if (loader != null && loader.hasNextPage()) {
                    loader.loadFromLocalCache();
                    footerView.setVisibility(View.VISIBLE);
                    footerText.setText(R.string.loading_more);
                }
            }

        });

        // The unfollow menu is built only when the list shown is the signed-in account's own.
        if (AccountManager.getInstance().getAccountInfo().getUid().equals(uid)) {
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getApplicationContext());
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // This is the only menu item, so its index is 0 in onMenuItemClick.
                    deleteItem.setWidth(DensityUtils.dpToPx(90.0F));
                    deleteItem.setIcon(R.drawable.icon_cancle);
                    menu.addMenuItem(deleteItem);

                }
            };
            // set creator
            listView.setMenuCreator(creator);

            listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    final UserGirlBean bean = (UserGirlBean) adapter.getItem(position);
                    switch (index) {
                        case 0:
                            // 删除取关
                            currentPosition = position;
                            // The bean captured at tap time is removed on success rather than the
                            // position, so rows shifting meanwhile do not remove the wrong entry;
                            // isFinishing keeps the callback from touching the adapter once the
                            // activity is closing.
                            AttentionRequest request = new AttentionRequest(new SecureRequest.ResponseListener<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    if (currentPosition != -1 && !isFinishing()) {
                                        adapter.getDataList().remove(bean);
                                        adapter.notifyDataSetChanged();
                                        ToastUtils.showToast(R.string.tips_removeattention);
                                    }
                                }

                                @Override
                                public void onError(ErrorCollector error) {
                                    ToastUtils.showResultMessage(error);
                                }
                            }, String.valueOf(bean.getU_id()));
                            request.send();
                            break;
                    }
                }
            });
        }

        noDataView = findViewById(R.id.layout_nodata);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the footer row land at dataList.size() and are ignored.
                if (position >= dataList.size()) {
                    return;
                }
                //统一清除栈里面的Girl
                ActivityStack.getInstance().finishActivity("com.zenvidor.hongyan.android.function.detail.GirlDetailActivity");
                ActivityStack.getInstance().finishActivity("com.zenvidor.hongyan.android.function.honey.HoneyListActivity");
                ActivityStack.getInstance().finishActivity("com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity");

                UserGirlBean userGirlBean = dataList.get(position);
                String otherUid = String.valueOf(userGirlBean.getU_id());

                // Role 0 opens the user profile, role 1 the detail screen; any other role does
                // nothing.
                if (userGirlBean.getRole() == 0) { //用户
                    OtherUserActivity.start(AttentListActivity.this, otherUid);
                } else if (userGirlBean.getRole() == 1) { //女神
                    GirlDetailActivity.start(AttentListActivity.this, otherUid);
                }
            }
        });

        bindRefresh();
    }

    private void bindRefresh() {
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                if (!swipeEnabled) { //删除的点击事件
                    return false;
                }
                // While an item's menu is open, the first pull only closes it and no refresh
                // starts.
                if (listView.getmTouchView() != null && listView.getmTouchView().isOpen()) { //item的左滑事件
                    listView.getmTouchView().closeMenu();
                    return false;
                } else {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // loader is null when onCreate found no follows; the header is then reset without
                // a request.
                if (loader != null) {
                    loader.refresh();
                } else {
                    setRefreshing(false);
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling adapter makes showData return early for responses that arrive after destruction.
        adapter.release();
        adapter = null;
        dataList = null;
    }

    private void setRefreshing(final boolean refreshing) {
        refreshLayout.setRefreshStatu(refreshing);
        // refreshComplete runs 300 ms later on every call, even when refreshing is true, so the
        // header always collapses after a short display.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }

        }, 300);
    }

    /**
     * hasNextPage here means the load succeeded, not that more pages exist: false shows the
     * no-network layout. rows can be null on an error before any data arrived, which the adapter
     * treats as zero rows.
     */
    private void showData(List<UserGirlBean> rows, boolean hasNextPage) {
        if (adapter == null) {
            return;
        }
        loadingProgress.setVisibility(View.GONE);
        adapter.onItems(rows);
        dataList = adapter.getDataList();
        if (!hasNextPage) { //没网或者异常
            noNetworkLayout.setVisibility(View.VISIBLE);
        } else { //显示数据
            // An empty result shows the empty view with the user-role text, whatever the viewer's
            // role.
            if (rows.size() <= 0) { //列表数据为空
                noDataView.setVisibility(View.VISIBLE);
                TextView tv_tag = (TextView) noDataView.findViewById(R.id.tv_nodata_tag);
                String noDataTag = getString(R.string.str_attent_nodata_tag);
                tv_tag.setText(noDataTag);
            } else { //列表有数据
                listView.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.GONE);
                // Once the loader reports no further page the footer is removed, so the load-more
                // row no longer appears.
                if (!loader.hasNextPage()) {
                    listView.removeFooterView(footerView);
                }
            }
        }
    }
}
