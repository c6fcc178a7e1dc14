/*
 * Shows a two-column grid of BeautyItemBean entries with pull-to-refresh and paging. A refresh
 * sets the page counter back to 1 and picks one of two list endpoints from AccountManager's
 * isShenhePassed flag. It then shows the returned list and stores the response's last-page flag in
 * isLastPage, which every later load-more checks first. A permitted load-more adds one to the page
 * number and hands its response to BeautyLoadMoreCallback. The first refresh starts on its own
 * once onViewCreated has wired everything up.
 */
package com.zenvidor.hongyan.android.function.recommend;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import java.util.List;

public class AroundsFragment  extends BaseFragment {
    /**
     * Starts true, so load-more does nothing until a refresh response reports that more pages
     * exist; each refresh also sets it back to true before its request goes out.
     */
    boolean isLastPage = true;
    HuaHuoRecyclerView<BeautyItemBean> recyclerView;
    /**
     * Number of the page most recently requested; a refresh sets it to 1 and each permitted
     * load-more adds one before its request.
     */
    int page = 1;
    /**
     * Spaces the grid cells so that the outer edges and the gap between the two columns come out
     * the same width.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int dividerColor = ResourceUtils
                .getColor2(R.color.new_index_divider);
        private Paint dividerPaint = new Paint();
        private GridSpacingDecoration() {
            dividerPaint.setColor(dividerColor);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only item views with id rl_rbi get spacing; any other row, such as the load-more
            // view, keeps zero offsets.
            if (R.id.rl_rbi != view.getId()) {
                return;
            }
            outRect.top = itemRightMargin;

            int position = parent.getChildAdapterPosition(view);
            // With two columns, even adapter positions are on the left and odd ones on the right.
            // Example with itemRightMargin of 20px: position 0 gets left 20 and right 10, and
            // position 1 gets left 10 and right 20. The middle gap is then 10+10=20, matching the
            // outer edges. A position of -1 gives -1 % 2 == -1 and takes the even branch.
            if (position % 2 == 1) {
                outRect.left = itemRightMargin / 2;
                outRect.right = itemRightMargin;
            } else {
                outRect.left = itemRightMargin;
                outRect.right = itemRightMargin / 2;
            }
        }

        /**
         * Field initializers run in textual order before the constructor body, so this value is
         * ready by the time getItemOffsets runs. getResources() belongs to the enclosing fragment,
         * so the decoration must be built while the fragment is attached, as it is in
         * onViewCreated.
         */
        private int itemRightMargin = getResources().getDimensionPixelSize(
                R.dimen.recommend_beautygirl_item_right_v2);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_arounds, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (HuaHuoRecyclerView) view.findViewById(R.id.recycler);
        ItemProvider[] itemProviders = {
                new BeautyItemProvider()
        };
        recyclerView.setItemProviders(itemProviders);
        // Span count 2 is what the odd/even split in GridSpacingDecoration assumes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        recyclerView.setHeaderHandler(new CustomPtrHeader(getContext()));
        recyclerView.setRequestMore(new LoadMoreListener() {
            @Override
            public void onLoadMore(DataLoadListener dataLoadListener) {

                dataLoadListener.onEmpty();
            }
        });
        recyclerView.setOnRefresh(new RefreshListener() {
            @Override
            public void onRefresh(DataView dataView) {
                // These are reset before the request is sent. A load-more that fires while this
                // refresh is still in flight therefore finds isLastPage true and reports empty.
                page = 1;
                isLastPage = true;
                String api = AccountManager.getInstance().isShenhePassed() ?
                        ApiUrls.apiUrl("beauty_lists_adsh")
                        : ApiUrls.apiUrl("beauty_listsV3");
                new BeautyListRequest(api,
                        new SecureRequest.ResponseListener<BasePagedListBean<BeautyItemBean>>() {
                            @Override
                            public void onSuccess(BasePagedListBean<BeautyItemBean> response) {
                                // Only the exact value 1 marks the last page; any other value
                                // leaves load-more open.
                                isLastPage = response.getIsLastPage() == 1;
                                List<BeautyItemBean> data = response.getList();
                                // A null list still ends the refresh animation but leaves the
                                // displayed items as they were.
                                if (data == null) {
                                    recyclerView.refreshComplete();
                                    return;
                                }
                                dataView.showData(data);
                                recyclerView.refreshComplete();
                            }

                            @Override
                            public void onError(ErrorCollector error) {
                                ToastUtils.showResultMessage(error.getMessage());
                                dataView.onError();
                            }
                        }, 2).request();
            }
        });

        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreView(new LoadMoreView());
        recyclerView.setRequestMore((loadListener) -> {
            // Example: a refresh reports a last-page flag of 0, so the first load-more moves page
            // from 1 to 2 and requests page 2.
            if(isLastPage) {
                loadListener.onEmpty();
                return;
            }
            page++;
            String api = AccountManager.getInstance().isShenhePassed() ?
                    ApiUrls.apiUrl("beauty_lists_adsh")
                    : ApiUrls.apiUrl("beauty_listsV3");
            // Inside a lambda, this is the enclosing fragment, and that is what
            // BeautyLoadMoreCallback receives along with the listener.
            new BeautyListRequest(api, page, new BeautyLoadMoreCallback(this, loadListener), 2).post();
        });
        // Posted to the UI thread's queue so that autoRefresh runs after onViewCreated has
        // finished installing the refresh listener it triggers.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.autoRefresh();
            }
        });
    }

}
