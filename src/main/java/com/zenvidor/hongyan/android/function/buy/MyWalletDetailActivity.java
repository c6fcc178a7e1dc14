/*
 * Shows a paged list of gift-log income entries. onCreate sets up the views and loads the first
 * page; after that, each load-more event from the list fetches the next page through the same
 * request object. Every successful page is stored in profitBean and passed to the adapter by
 * showData. showData attaches the adapter, layout manager and divider only on the first result.
 * Failures just show a network toast.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.buy.bean.MyProfitChildItemBean;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

public class MyWalletDetailActivity extends AppCompatActivity {
    /**
     * Created on the first load and reused so that loadNextPage continues from the previous page.
     */
    private MyProfitPageRequest giftLogLoader;
    private MyProfitChildItemBean profitBean;
    private MyProfitChildAdapter walletAdapter;
    private LoadMoreRecyclerView recyclerView;

    private ResponseListener<MyProfitChildItemBean> profitCallback = new ResponseListener<MyProfitChildItemBean>() {
        @Override
        public void onSuccess(MyProfitChildItemBean result) {
            profitBean = result;
            showData();
        }

        @Override
        public void onError(ErrorCollector error) {
            ToastUtils.showToast(R.string.str_no_newworking_tips);
        }
    };

    private void initView() {
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recylerView);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_detail_txt);

        // This adapter is not attached to the list; showData attaches one when the first page
        // arrives.
        walletAdapter = new MyProfitChildAdapter();

        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadProfit();
            }
        });
    }

    private void showData() {
        // Setup runs once, because adding the divider decoration on every page would draw stacked
        // dividers.
        if (recyclerView.getAdapter() == null) {
            walletAdapter = new MyProfitChildAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this));
            recyclerView.setAdapter(walletAdapter);
        }
        walletAdapter.setData(profitBean);
    }

    private void loadProfit() {
        // Gives profitBean a value before any response arrives; the callback replaces it with each
        // result.
        if (profitBean == null) {
            profitBean = new MyProfitChildItemBean();
        }
        if (giftLogLoader == null) {
            giftLogLoader = new MyProfitPageRequest(ApiUrls.beautyUrl("gift_log"), profitCallback);
        }
        giftLogLoader.loadNextPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_detail);
        initView();
        loadProfit();
    }

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, MyWalletDetailActivity.class));
    }

    /**
     * Draws the theme's list divider under every visible item and reserves its height below each
     * item.
     */
    private class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;

        public DividerItemDecoration(Context context) {
            final TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
            divider = styledAttributes.getDrawable(0);
            // The TypedArray is recycled once the drawable is read, since the array goes back to a
            // shared pool.
            styledAttributes.recycle();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            drawVertical(c, parent);
        }

        public void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView recyclerView = new RecyclerView(parent.getContext());
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // For a child whose bottom is 200, with a bottom margin of 4 and a divider 2 high,
                // the divider covers 204 to 206 across the padded width.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // The bottom offset equals the divider height, so the line drawn in onDraw sits in the
            // gap instead of over the next item.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }

    }

    /**
     * There is a single attribute, so the divider is read at index 0.
     */
    private static final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };
}
