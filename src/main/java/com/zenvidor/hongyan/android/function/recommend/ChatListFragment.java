/*
 * Shows a pull-to-refresh list of ChatListBean entries, fetched in pages through one shared
 * ChatListRequest. The list reloads when the view is first built, on each pull-down and on every
 * BuyEvent from the bus. Reaching the end of the list loads more when the request reports more
 * pages. Tapping an entry opens its detail screen, and an entry's actions start a call through
 * VoipCallHelper. The adapter's footer state is set from each request's outcome.
 */
package com.zenvidor.hongyan.android.function.recommend;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.call.VoipCallHelper;
import com.zenvidor.hongyan.android.function.buy.BuyEvent;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.ChatListAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.ChatListBean;
import com.zenvidor.hongyan.android.function.recommend.girl.request.ChatListRequest;
import com.zenvidor.hongyan.android.function.recommend.view.DividerItemDecoration;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class ChatListFragment extends BaseFragment {
    private View rootView;
    private CustomPtrFrameLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private ChatListAdapter adapter;
    private ChatListRequest chatListRequest;

    /**
     * Only action ids 1 and 0 start a call: 1 with chat type 1 and 0 with chat type 0. Any other
     * id is ignored.
     */
    private ChatListAdapter.ChatListAdapterListener itemListener = new ChatListAdapter.ChatListAdapterListener() {
        @Override
        public void onItemClick(View v, int position) {
            // A tap on a position with no item does nothing.
            if(adapter.getItem(position) == null) {
                return;
            }
            GirlDetailActivity.start(context, String.valueOf(adapter.getItem(position).getId()));
        }

        @Override
        public void onAction(int id, ChatListBean bean) {
            if (id == 1) {
                startVoipChat(String.valueOf(bean.getId()), true);
            } else if (id == 0) {
                startVoipChat(String.valueOf(bean.getId()), false);
            }
        }
    };

    private void initRefresh() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadChatList(true);
            }
        });
    }

    private void initViews() {

        refreshLayout  = (CustomPtrFrameLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        // Keeps horizontal swipes in the content from starting a pull.
        refreshLayout.disableWhenHorizontalMove(true);

        recyclerView  = (LoadMoreRecyclerView)rootView.findViewById(R.id.recylerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ChatListAdapter();
        adapter.setListener(itemListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadChatList(false);
            }
        });
        recyclerView.addItemDecoration(new DividerItemDecoration(1,
                ResourceUtils.getDimensionRounded(R.dimen.chatlist_item_line), Color.parseColor("#EEEEEE")));

        initRefresh();

        refreshLayout.setVisibility(View.VISIBLE);
        // The first load runs as soon as the views are built, so the list starts filling on first
        // display.
        loadChatList(true);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_rl);
        // An empty click listener makes the overlay clickable, so taps on it are used up there and
        // do not reach the views beneath.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private RelativeLayout loadingLayout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so BuyEvents trigger reloads for the
        // fragment's whole lifetime.
        sfApplication.registerBus(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, adapter and listeners are built once and the same root view is returned on later
        // calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chatlist, null);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sfApplication.unregisterBus(this);
    }

    /**
     * Each BuyEvent reloads from the start; if a load is already running, the isLoading check
     * drops it.
     */
    public void onEventMainThread(BuyEvent event) {
        loadChatList(true);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Passes true after a success and false after a failure, then completes the pull-to-refresh
     * 500 ms later.
     */
    private void setRefreshingDelayed(boolean isAnimation) {
        refreshLayout.setRefreshStatu(isAnimation);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        }, 500L);
    }
    private void loadChatList(boolean refresh) {
        // Created lazily, once. Refresh and load-more both go through this request, so this one
        // listener handles every response.
        if(chatListRequest == null) {
            chatListRequest = new ChatListRequest(new SecureRequest.ResponseListener<List<ChatListBean>>() {
                @Override
                public void onSuccess(List<ChatListBean> response) {
                    adapter.setData(response);
                    // Footer state 0 when the request reports more pages, 3 when it does not.
                    // Failures set 2, and a load-more sets 1 before it starts.
                    if (chatListRequest.hasMore()) {
                        adapter.setFooterState(0);
                    }else {
                        adapter.setFooterState(3);
                    }
                    setRefreshingDelayed(true);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(ErrorCollector error) {
                    setRefreshingDelayed(false);
                    adapter.setFooterState(2);
                }
            });
        }
        // Returns early while a request is running, so a pull, a scroll to the end and a BuyEvent
        // cannot send overlapping requests.
        if(chatListRequest.isLoading()) {
            return;
        }
        if (refresh) {
            chatListRequest.refresh();
        } else {
            // With no more pages, a load-more call sends nothing and leaves the footer as it is.
            if (chatListRequest.hasMore()) {
                adapter.setFooterState(1);
                chatListRequest.loadMore();
            }
        }
    }
    private void startVoipChat(String uid, boolean isTextChat) {
        VoipBean params = new VoipBean();
        params.setTarget_uid(uid);
        if (isTextChat) {
            params.setChat_type(1);
        } else {
            params.setChat_type(0);
        }
        // Every call from this list passes source 3 and the fixed argument 37.
        params.setSource(3);
        VoipCallHelper.startBeautyCall(getActivity(), params, 37);
    }
}
