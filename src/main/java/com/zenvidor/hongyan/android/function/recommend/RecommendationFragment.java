/*
 * Shows a two-column grid of recommended profiles, fed by the BeautyRecommender singleton, with
 * pull-to-refresh and load-more, plus a scrolling headline banner for users who are not logged in.
 * The fragment registers itself as the recommender's listener when its view is created, and each
 * refresh or load-more call comes back through onSuccess or onError, which set the adapter's load
 * state and end the refresh animation. Headlines come from a lazily built HeadlineLoader, at most
 * once per request interval. Messages are taken one at a time, and the end of each text scroll
 * pulls the next. A hot-tweet icon applies a 30-second cooldown for VIP accounts, kept in
 * preferences, and offers a purchase dialog to everyone else.
 */
package com.zenvidor.hongyan.android.function.recommend;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BroadcastMsg;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.RecomdAskAdapterNotifyChangeEvent;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.BeautyGirlAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.loader.HeadlineLoader;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.ActionDialog;
import com.zenvidor.hongyan.android.view.InfoTipsDialog;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;
import com.zenvidor.hongyan.android.view.ScrollForeverTextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Date;
import java.util.List;

public class RecommendationFragment extends BaseFragment implements BeautyRecommender.GirlDataListener {

    private LinearLayout loadingLayout;
    private RelativeLayout loadingRetryLayout;
    private LoadMoreRecyclerView recyclerView;
    private PtrFrameLayout refreshLayout;

    private BeautyGirlAdapter girlAdapter;
    private View rootView;

    /**
     * Opens the detail screen for the tapped item, passing its id as a string; a position with no
     * item is ignored.
     */
    private BeautyGirlAdapter.ItemClickListener itemClickListener = new BeautyGirlAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            BeautyItemBean item = girlAdapter.getItem(position);
            if (item == null) return;

            GirlDetailActivity.start(
                    context,
                    String.valueOf(girlAdapter.getItem(position).getId())
            );

        }
    };
    private View headlineLayout;
    private ScrollForeverTextView headlineText;
    private ImageView hotTweetIcon;
    /**
     * Starts at 0 so the first call to requestHeadlines always passes the throttle, because the
     * current epoch time minus 0 is far above the interval.
     */
    private long lastHeadlineRequestTime = 0;

    private int headlineHeight;

    private List<BroadcastMsg> headlineMessages;
    private HeadlineLoader headlineLoader;
    private boolean isFirstHeadline = true;
    /**
     * True while no headline is scrolling, so a newly loaded list must start the display itself
     * instead of waiting for a scroll-end callback.
     */
    private boolean isStopScrolling = true;
    /**
     * Records which banner style is currently applied, so the layout params and background change
     * only when a message's style differs from the previous one.
     */
    private boolean isRepeatBackground = false;
    /**
     * Minimum gap between headline requests, in milliseconds: one minute.
     */
    private int headlineRequestInterval = 60000;
    /**
     * Set in onDestroy and checked by the headline code, so a request or a retry scheduled before
     * destruction does nothing afterwards.
     */
    private boolean isDestroyed = false;

    /**
     * A Handler made with no arguments binds to the Looper of the thread that constructs the
     * fragment, so the headline runnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable headlineRequestRunnable = new Runnable() {
        @Override
        public void run() {
            requestHeadlines();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with the event bus so onEventMainThread receives adapter-change events;
        // onDestroy unregisters it.
        sfApplication.registerBus(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept across view recreation, so initViews and its listeners run
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommendation, null);
            initViews();
        }

        // Added on every view creation and removed in onDestroyView, which keeps the listener
        // registration paired with the view's lifetime.
        BeautyRecommender.getInstance().addListener(this);

        // Each time the view is created, a full refresh is started instead of reusing earlier
        // results.
        loadGirls(true);

        return rootView;
    }

    @Override
    public void onError(ErrorCollector errorCollector) {
        finishRefreshDelayed(false);

        // Load state 2 is the value the adapter receives on failure; compare the 0, 1 and 3 values
        // set in onSuccess and loadGirls.
        girlAdapter.setLoadState(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // Removes the pending headline runnable, if any, so no request starts after destruction.
        handler.removeCallbacksAndMessages(null);
        sfApplication.unregisterBus(this);
        if (headlineText != null) {
            // Detaches the scroll-end callback so a scroll that finishes late cannot call
            // showNextHeadline on a destroyed fragment.
            headlineText.setOnScrollEndListener(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BeautyRecommender.getInstance().removeListener(this);
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
    }

    public void onEventMainThread(RecomdAskAdapterNotifyChangeEvent event) {
        girlAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess(List<BeautyItemBean> beautyGirlItems) {
        loadingLayout.setVisibility(View.GONE);

        // The recommender passes its whole current list, so the adapter's items are replaced here
        // rather than appended.
        girlAdapter.setItems(beautyGirlItems);

        // State 0 is set while the recommender reports more pages, and state 3 once it reports
        // none.
        if (BeautyRecommender.getInstance().hasMore()) {
            girlAdapter.setLoadState(0);
        } else {
            girlAdapter.setLoadState(3);
        }

        finishRefreshDelayed(true);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        hotTweetIcon = (ImageView) contentView.findViewById(R.id.iv_hot_tweet);
        hotTweetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Example: the last success was stored 10 s ago, so gap is 10000 and the fail
                // dialog shows (30000 - 10000) / 1000 = 20 seconds left; with no stored value the
                // default 0 makes gap the whole epoch time, so the first tap succeeds.
                PreferenceHelper sp = PreferenceHelper.getInstance(getContext());
                boolean isVip = AccountManager.getInstance().getAccountInfo().isVip();
                long now = new Date().getTime();
                long gap = now - sp.getLong("hot_tweet", 0L);
                if (isVip) {
                    if (gap > 30000) {
                        // The timestamp is written only on the success path, so a tap during the
                        // cooldown does not restart the 30 seconds; commit writes synchronously
                        // before the dialog appears.
                        sp.getEditor().putLong("hot_tweet", now).commit();
                        InfoTipsDialog dialog = InfoTipsDialog.create(getContext(), new InfoTipsDialog.OnTipsClickListener() {
                            @Override
                            public void onTipsClick(InfoTipsDialog dialog, View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.withTitle(getString(R.string.str_hot_tweet_success));
                        dialog.withContent(getString(R.string.str_hot_tweet_success_tips));
                        dialog.show();
                    } else {
                        InfoTipsDialog dialog = InfoTipsDialog.create(getContext(), new InfoTipsDialog.OnTipsClickListener() {
                            @Override
                            public void onTipsClick(InfoTipsDialog dialog, View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.withTitle(getString(R.string.str_hot_tweet_fail));
                        dialog.withFailIcon();
                        dialog.withContent(String.format(getString(R.string.str_hot_tweet_time_left), (int) ((30000 - gap) / 1000)));
                        dialog.show();
                    }
                } else {
                    // Accounts without VIP never reach the cooldown logic; the positive button
                    // opens PurchaseActivity with the arguments 0 and 1 and closes the dialog.
                    ActionDialog dialog = ActionDialog.create(getContext(), new ActionDialog.ActionDialogListener() {
                        @Override
                        public void onNegativeClick(ActionDialog dialog, View v) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(ActionDialog dialog, View v) {
                            PurchaseActivity.start(getContext(), 0, 1);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCloseClick(ActionDialog dialog, View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.withTitle(getString(R.string.title_open_vip));
                    dialog.withContent(getString(R.string.str_hot_tweet_vip_tips));
                    dialog.show();
                }
            }
        });
    }

    private void finishRefreshDelayed(final boolean isSuccess) {
        // Waits 300 ms after the posted runnable is queued before calling refreshComplete, so the
        // pull header hides shortly after the data arrives rather than at once.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        }, 300);
    }

    /**
     * A refresh reloads from the start through the recommender, while load-more asks for the next
     * page.
     */
    private void loadGirls(boolean isRefresh) {
        if (isRefresh) {
            BeautyRecommender.getInstance().refresh();
        } else {
            // 上拉, 若还有数据才展示菊花
            if (BeautyRecommender.getInstance().loadMore()) {
                // Load state 1 is set only when loadMore returns true, so the spinner row does not
                // appear when there is nothing left to fetch.
                girlAdapter.setLoadState(1);
            }
        }
    }

    private void setupRefreshHandler() {

        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The default check allows a pull only when the content cannot scroll further up,
                // so a pull in the middle of the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadGirls(true);
                // The adapter is reset right after the refresh request starts, so its state from
                // the earlier list is cleared before onSuccess delivers new items.
                girlAdapter.reset();
            }
        });

    }

    private void initViews() {

        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Horizontal drags do not start a pull-to-refresh gesture.
        refreshLayout.disableWhenHorizontalMove(true);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.recylerView_v);

        loadingRetryLayout = (RelativeLayout) rootView.findViewById(R.id.loading_rl);
        // The empty listener makes the layout clickable, so taps on it are consumed and do not
        // reach the views beneath it.
        loadingRetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        girlAdapter = new BeautyGirlAdapter(this, getActivity());
        girlAdapter.setOnItemClickListener(itemClickListener);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int postion) {
                // view type 0 takes one of the two columns, every other type spans the whole row
                if (girlAdapter.getItemViewType(postion) == 0) {
                    return 1;
                }
                return 2;
            }
        });

        recyclerView.addItemDecoration(new GirlItemDecoration());
        recyclerView.setLayoutManager(manager);
        // Disables nested scrolling on the RecyclerView, so it does not pass scroll events to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(girlAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 上拉加载
                loadGirls(false);
            }
        });

        // Called after the load-more listener is set, so the listener is in place before load-more
        // handling is set up.
        recyclerView.setupLoadMore();

        setupRefreshHandler();

        headlineHeight = getResources().getDimensionPixelSize(R.dimen.msg_broadcast_height_v2);
        headlineLayout = rootView.findViewById(R.id.msg_layout);
        headlineText = (ScrollForeverTextView) rootView.findViewById(R.id.msg_text);
        headlineText.setOnScrollEndListener(new ScrollForeverTextView.OnScrollEndListener() {
            @Override
            public void onScrollEnd() {
                showNextHeadline();
            }
        });
        // Example: a 1080 px wide screen at density 3 gives 1080 - 153 = 927 px. The text is fixed
        // to that width, both as its maximum and its minimum.
        int maxWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(51f);
        headlineText.setMaxViewWidth(maxWidth);
        headlineText.setMinWidth(maxWidth);
        // The headline banner starts only for guests; logged-in users never request headlines from
        // here.
        if (!AccountManager.getInstance().isLoggedIn()) {
            refreshHeadlinesIfGuest();
        }
    }

    /**
     * Adds spacing around grid cells and full-width rows, chosen by the root view id of each item
     * layout.
     */
    private class GirlItemDecoration extends RecyclerView.ItemDecoration {

        private int itemSpacing = getResources().getDimensionPixelSize(R.dimen.recommend_beautygirl_item_right_v2);
        private int dividerColor = ResourceUtils.getColor2(R.color.new_index_divider);
        private Paint dividerPaint;

        public GirlItemDecoration() {
            dividerPaint = new Paint();
            dividerPaint.setColor(dividerColor);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            switch (view.getId()) {
                case R.id.ll_short_cut:
                case R.id.ll_ver:
                case R.id.ll_week_root:
                    outRect.top = itemSpacing;
                    break;

                case R.id.rl_rbi:
                    outRect.top = itemSpacing;
                    // Example with itemSpacing 20: an odd adapter position gets left 10 and right
                    // 20, and an even one gets left 20 and right 10. Where two cells meet, each
                    // gives only half the spacing, while the outer edges get the full amount.
                    if (parent.getChildAdapterPosition(view) % 2 == 1) {
                        outRect.left = itemSpacing / 2;
                        outRect.right = itemSpacing;
                    } else {
                        outRect.left = itemSpacing;
                        outRect.right = itemSpacing / 2;
                    }
                    break;

                // This row gets horizontal inset on both sides and no top spacing.
                case R.id.fl_container:
                    outRect.left = itemSpacing;
                    outRect.right = itemSpacing;
                    break;

                default:
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }

    /**
     * Public entry point, so headline loading can be restarted from outside; it does nothing for
     * logged-in users.
     */
    public void refreshHeadlinesIfGuest() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            requestHeadlines();
        }
    }

    private void requestHeadlines() {
        if (isDestroyed) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: the last success was 20 s ago, so the request is postponed by 60000 - 20000 =
        // 40000 ms; the earlier pending runnable is removed first, so only one retry is ever
        // queued.
        if ((now - lastHeadlineRequestTime) < headlineRequestInterval) {
            handler.removeCallbacks(headlineRequestRunnable);
            handler.postDelayed(headlineRequestRunnable, headlineRequestInterval - (now - lastHeadlineRequestTime));
            Logger.debug("dza", "===requestHeadlineData ===" + (headlineRequestInterval - (now - lastHeadlineRequestTime)));
            return;
        }
        // Built once and reused, so its isRequesting check covers every later call.
        if (headlineLoader == null) {
            headlineLoader = new HeadlineLoader(new SecureRequest.ResponseListener<List<BroadcastMsg>>() {
                @Override
                public void onSuccess(List<BroadcastMsg> arrayList) {
                    // The time is stamped only on success, so a failure does not start the
                    // throttle window; onError instead retries after a full interval.
                    lastHeadlineRequestTime = System.currentTimeMillis();
                    Logger.debug("dza", "===requestHeadlineData onSuccess===");
                    // A null or empty result keeps the previous message list and does not change
                    // the banner's visibility.
                    if (arrayList != null && arrayList.size() > 0) {
                        headlineLayout.setVisibility(View.VISIBLE);
                        headlineMessages = arrayList;
                    }
                    // If a message is already scrolling, the new list only replaces the queue, and
                    // the next scroll end takes its first entry.
                    if (isFirstHeadline || isStopScrolling) {
                        Logger.debug("dza", "===requestHeadlineData isFirstGetMsg || isStopScroll===");
                        showNextHeadline();
                        isFirstHeadline = false;
                    }
                    Logger.debug("dza", "===requestHeadlineData isFirstGetMsg || isStopScroll after===");
                }

                @Override
                public void onError(ErrorCollector errorCollector) {
                    if (!isDestroyed) {
                        handler.postDelayed(headlineRequestRunnable, headlineRequestInterval);
                    }
                }
            });
        }
        // A call made while a request is in flight is dropped instead of starting a second one.
        if (!headlineLoader.isRequesting()) {
            Logger.debug("dza", "===requestHeadlineData get===");
            headlineLoader.request();
        }
    }

    private void showNextHeadline() {
        if (headlineMessages != null && headlineMessages.size() > 0) {
            // The list is consumed from the front, so exactly 5 remaining triggers an early refill
            // for guests, still throttled. A list that arrives with fewer than 5 refills only once
            // it is empty.
            if (headlineMessages.size() == 5) {
                refreshHeadlinesIfGuest();
            }
            BroadcastMsg msg = headlineMessages.remove(0);
            // A style of 1 in the message's ext selects the repeating drawable background; a
            // missing ext counts as the plain style.
            boolean isRepeat = msg.getExt() != null && msg.getExt().getStyle() == 1;

            if (!isRepeatBackground && isRepeat) {
                isRepeatBackground = true;
                // Switching to the repeat style makes the height wrap the content; switching back
                // restores the fixed dimension height and the 50% black background.
                ViewGroup.LayoutParams lp = headlineLayout.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                headlineLayout.setBackgroundResource(R.drawable.recommend_msg_bg_repeat);
                headlineLayout.setLayoutParams(lp);
            } else if (isRepeatBackground && !isRepeat) {
                isRepeatBackground = false;
                ViewGroup.LayoutParams lp = headlineLayout.getLayoutParams();
                lp.height = headlineHeight;
                headlineLayout.setBackgroundColor(ResourceUtils.getColor2(R.color.transparent_black_fifty_percent));
                headlineLayout.setLayoutParams(lp);
            }
            headlineText.setContent(Html.fromHtml(msg.getContent()));
            headlineText.startScroll();
            isStopScrolling = false;
        } else {
            // With nothing left to show, the banner hides and isStopScrolling becomes true, so the
            // next successful load starts scrolling again; the refill request is throttled like
            // any other.
            headlineLayout.setVisibility(View.GONE);
            isStopScrolling = true;
            refreshHeadlinesIfGuest();
        }
    }
}
