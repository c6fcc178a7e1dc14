/*
 * Shows a two-column grid of BeautyItemBean entries fetched in pages from an endpoint chosen by
 * AccountManager.isShenhePassed(). A pull-to-refresh handler resets paging and requests page 1. A
 * load-more handler asks for the next page only while the server has not flagged the last page,
 * and the two handlers share the page and isLastPage fields. A refresh starts automatically once
 * the grid is set up, and an item decoration spaces the cards so every gap comes out equal.
 */
package com.zenvidor.hongyan.android.function.recommend;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.bean.BasePagedListBean;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.function.recommend.girl.request.BeautyListRequest;
import com.zenvidor.hongyan.android.function.recommend.provider.BeautyItemProvider;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.recyclerview.HuaHuoRecyclerView;
import com.zenvidor.hongyan.android.view.CustomPtrHeader;
import com.renrerel.devkit.recyclerview.DataLoadListener;
import com.renrerel.devkit.recyclerview.DataView;
import com.renrerel.devkit.recyclerview.LoadMoreListener;
import com.renrerel.devkit.recyclerview.RefreshListener;
import com.renrerel.devkit.recyclerview.holder.LoadMoreView;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

public class NoobsFragment extends BaseFragment {
    HuaHuoRecyclerView<BeautyItemBean> recyclerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout named fragment_arounds; onViewCreated expects it to contain a
        // recycler with the id recycler.
        return inflater.inflate(R.layout.fragment_arounds, container, false);
    }

    /**
     * Starts true, so a load-more before the first successful refresh reports no more data; each
     * successful refresh then sets it from the server flag.
     */
    boolean isLastPage = true;
    /**
     * Last page requested. A refresh resets it to 1 and each load-more adds 1 before sending;
     * after a refresh, two load-mores request page 2 and then page 3.
     */
    int page = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler);


        recyclerView.setItemProviders(new ItemProvider[]{new BeautyItemProvider()});
        // Two spans per row; the decoration's odd/even column offsets depend on this count.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());


        // Interim load-more handler that always reports empty; the paging handler further down
        // replaces it.
        recyclerView.setRequestMore(new LoadMoreListener() {
                                        @Override
                                        public void onLoadMore(DataLoadListener dataLoadListener) {
                                            dataLoadListener.onEmpty();
                                        }
                                    }
        );


        recyclerView.setHeaderHandler(new CustomPtrHeader(getContext()));
        recyclerView.setOnRefresh(new RefreshListener() {
            @Override
            public void onRefresh(final DataView dataView) {
                // Paging is reset before the request, so a refresh that fails leaves load-more
                // reporting empty until a later refresh succeeds.
                page = 1;
                isLastPage = true;

                String url;
                if (AccountManager.getInstance().isShenhePassed()) {
                    url = ApiUrls.apiUrl("beauty_lists_adsh");
                } else {
                    url = ApiUrls.apiUrl("beauty_listsV3");
                }
                BeautyListRequest request = new BeautyListRequest(url,
                        new SecureRequest.ResponseListener<BasePagedListBean<BeautyItemBean>>() {
                            @Override
                            public void onSuccess(BasePagedListBean<BeautyItemBean> data) {
                                // The flag is read before the null check on the list, so it is
                                // updated even when no list comes back.
                                isLastPage = data.getIsLastPage() == 1;
                                // A null list ends the refresh indicator and leaves the grid's
                                // current contents in place.
                                if (null == data.getList()) {
                                    recyclerView.refreshComplete();
                                    return;
                                }
                                dataView.showData(data.getList());
                                recyclerView.refreshComplete();
                            }

                            @Override
                            public void onError(ErrorCollector ec) {
                                // Shows the error text, then reports the failure to the data view.
                                ToastUtils.showToast(ec.getMessage());
                                dataView.onError();
                            }
                        }, 1);
                request.send();
            }
        });

        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreView(new LoadMoreView());

        // replaces the load-more listener set above once paging is configured
        recyclerView.setRequestMore((dataLoadListener) -> {
            // Stays true after a failed or final refresh, so no request is made until a later
            // refresh clears the flag.
            if (isLastPage) {
                dataLoadListener.onEmpty();
            } else {
                // The page number is raised before the request is sent and is used as the page
                // argument; the endpoint choice matches refresh, and the result returns through
                // PageLoadCallback together with this fragment and the load listener.
                page++;
                String url;
                if (AccountManager.getInstance().isShenhePassed()) {
                    url = ApiUrls.apiUrl("beauty_lists_adsh");
                } else {
                    url = ApiUrls.apiUrl("beauty_listsV3");
                }
                BeautyListRequest request = new BeautyListRequest(url, page, new PageLoadCallback(this, dataLoadListener), 1);
                request.execute();
            }
        });
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that the automatic refresh starts after the current setup has
                // finished.
                recyclerView.autoRefresh();
            }
        });

    }

    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Read when the decoration is constructed, so it must be created while the fragment is
         * attached, as it is in onViewCreated.
         */
        private int itemSpacing = getResources().getDimensionPixelSize(R.dimen.recommend_beautygirl_item_right_v2);
        private int dividerColor = ResourceUtils.getColor2(R.color.new_index_divider);
        private Paint dividerPaint;

        public ItemSpacingDecoration() {
            dividerPaint = new Paint();
            dividerPaint.setColor(dividerColor);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only views with id rl_rbi get spacing; any other view keeps the offsets set by
            // super.
            if (view.getId() == R.id.rl_rbi) {
                // Each spaced card gets a full gap above it, so rows are separated by itemSpacing.
                outRect.top = itemSpacing;

                // odd positions sit in the right-hand column
                if (parent.getChildAdapterPosition(view) % 2 == 1) {
                    // Inner edges get half spacing so two halves make one full gap. With
                    // itemSpacing 20px, a left card gets left 20 and right 10 and a right card
                    // gets left 10 and right 20, giving 20 at both outer edges and 10+10=20
                    // between the columns.
                    outRect.left = itemSpacing / 2;
                    outRect.right = itemSpacing;
                } else {
                    outRect.left = itemSpacing;
                    outRect.right = itemSpacing / 2;
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }

}
