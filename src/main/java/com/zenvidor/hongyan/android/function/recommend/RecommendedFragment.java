/*
 * Shows a horizontal carousel of recommended profiles, with a details panel bound to the item
 * nearest a snap line at 15% of the list width. Scroll callbacks choose that item as scrollTarget.
 * When scrolling goes idle, the panel is bound and, after 500 ms, a main-looper Handler moves the
 * item onto the line in small, accelerating 16 ms steps, blocking drags while autoScrolling is
 * set. Binding also requests the item's GirlBean, which the follow button needs before it can
 * toggle attention. The click handlers act on scrollTarget's position; the hot tweet action is
 * limited to VIPs and to once per 30 seconds, with the time kept in preferences.
 */
package com.zenvidor.hongyan.android.function.recommend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.bean.BasePagedListBean;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.detail.request.AttentionRequest;
import com.zenvidor.hongyan.android.function.detail.request.GirlDetailRequest;
import com.zenvidor.hongyan.android.function.message.bean.MessageEvent2;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.request.BeautyListRequest;
import com.zenvidor.hongyan.android.function.recommend.provider.Empty;
import com.zenvidor.hongyan.android.function.recommend.provider.EmptyItemProvider;
import com.zenvidor.hongyan.android.function.recommend.provider.SvgaBeautyItemProvider;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.recyclerview.HuaHuoRecyclerView;
import com.zenvidor.hongyan.android.view.ActionDialog;
import com.zenvidor.hongyan.android.view.InfoTipsDialog;
import com.renrerel.devkit.recyclerview.DataLoadListener;
import com.renrerel.devkit.recyclerview.DataView;
import com.renrerel.devkit.recyclerview.DevkitItem;
import com.renrerel.devkit.recyclerview.DevkitRecyclerView;
import com.renrerel.devkit.recyclerview.LoadMoreListener;
import com.renrerel.devkit.recyclerview.RefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecommendedFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout videoChatLayout;
    private ImageView hotTweetIcon;
    private RelativeLayout infoLayout;
    private LinearLayout followLayout;

    private ImageView addIcon;
    private TextView nameView;
    private TextView ageView;
    private TextView descView;
    private TextView followedView;
    private TextView followView;
    private TextView quickChatDescView;
    HuaHuoRecyclerView<DevkitItem> recyclerView;
    /**
     * Renders the data items and also serves getItem lookups by adapter position and the highlight
     * set by setShinePosition.
     */
    private SvgaBeautyItemProvider adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced on every bind, so it holds the most recently started detail request.
     */
    private GirlDetailRequest detailRequest;

    /**
     * X coordinate in pixels of the snap line, set after the first layout to 15% of the list
     * width; for example, a width of 1080 gives 162. It is 0 until then.
     */
    private int scrollCenter;
    /**
     * Set while the message-2 loop runs; onScrolled ignores events and the touch interceptor stops
     * drags while it is true.
     */
    private boolean autoScrolling;
    /**
     * Largest move in pixels per frame at an interpolation of 1; progress is not capped, so later
     * frames move further. With AccelerateInterpolator's default factor the interpolation is
     * progress², so progress 0.1 gives 0.2 px, truncated to 0; progress 1.0 gives 20 px; progress
     * 1.5 gives 45 px.
     */
    private int scrollStep = 20;
    private AccelerateInterpolator interpolator =  new AccelerateInterpolator();
    /**
     * Starts at position 1, the first data item after the leading Empty, with no view, so clicks
     * before any scroll resolve the first loaded item.
     */
    private ScrollTarget scrollTarget = new ScrollTarget(1, 0);
    /**
     * Message 1 starts a snap; message 2 carries a float progress, runs one frame and reposts
     * itself every 16 ms until the target lands on scrollCenter.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    startScrollAnimation();
                    break;
                case 2:
                    autoScrolling = true;
                    float progress = (float) msg.obj;
                    // With no target view there is nothing to move, so the flag is cleared again
                    // and touches pass normally.
                    if (scrollTarget.getView() == null) {
                        autoScrolling = false;
                        break;
                    }
                    // Read again on each frame because every scrollBy moves the view.
                    float start = scrollTarget.getView().getX();
                    boolean complete = false;
                    float interpolation = interpolator.getInterpolation(progress);
                    int offset;
                    // The direction comes from the x recorded when the target was chosen, and the
                    // last step is clamped to land exactly on the line. Example: with scrollCenter
                    // 162, a view at 170 and a step of −20, the view would reach 150, so offset
                    // becomes −8 and complete is set.
                    if (scrollTarget.getOffset() > scrollCenter) {
                        offset = (int) (-scrollStep * interpolation);

                        if (offset + start < scrollCenter) {
                            offset =  (int) (scrollCenter - start);
                            complete = true;
                        }
                    } else {
                        offset = (int) (scrollStep * interpolation);
                        if (offset + start > scrollCenter) {
                            offset = (int) (scrollCenter - start);
                            complete = true;
                        }
                    }

                    // The offset is negated because scrollBy moves content the other way: an
                    // offset of −8 scrolls by +8, shifting the views 8 px left.
                    recyclerView.getRecyclerView().scrollBy(-offset, 0);
                    recyclerView.invalidate();

                    if (complete) {
                        // Only the highlight changes here; the panel was already bound when
                        // scrolling went idle.
                        adapter.setShinePosition(scrollTarget.position);
                        autoScrolling = false;
                    } else {
                        Message scrollMsg = Message.obtain();
                        scrollMsg.what = 2;
                        // Progress goes 0.1, 0.15, 0.2, …, so the first frames truncate to 0 px
                        // until progress passes about 0.25.
                        scrollMsg.obj = progress + 0.05f;
                        sendMessageDelayed(scrollMsg, 16);
                    }
                    break;
            }
        }
    };

    /**
     * Page last requested; refresh resets it to 1 and load-more increments it before requesting.
     */
    int page = 1;
    /**
     * Starts true, so load-more reports empty until a refresh response says more pages follow.
     */
    boolean lastPage = true;

    @Override
    public void onClick(View v) {
        // Every item-related case reads scrollTarget's position, so it acts on the item last
        // chosen by onScrolled, or on position 1 before any scroll.
        switch(v.getId()) {
            case R.id.ll_video_chat:
                sfApplication.postEvent(new MessageEvent2(0));
                break;
            case R.id.rl_info: {
                BeautyItemBean beautyItemBean = adapter.getItem(scrollTarget.getPosition());
                if (beautyItemBean != null) {
                    GirlDetailActivity.start(getContext(), String.valueOf(beautyItemBean.getId()));
                }
            }
            break;
            case R.id.iv_hot_tweet: {
                // Allowed for VIPs once per 30 s. The last success time is stored under
                // "hot_tweet" and defaults to 0, so the first use passes. Example: used 12 s ago
                // gives timeSpace 12000, and the failure dialog shows (30000 − 12000) / 1000 = 18
                // seconds left.
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getContext());
                boolean isVip = AccountManager.getInstance().getAccountInfo().isVip();

                long currTime = new Date().getTime();
                int _30s = 30 * 1000;
                long timeSpace = currTime - preferenceHelper.getLong("hot_tweet", 0l);
                if (isVip) {
                    if (timeSpace > _30s) {
                        // The time is saved only on the success path, so a refused attempt does
                        // not restart the wait.
                        preferenceHelper.getEditor().putLong("hot_tweet", currTime).commit();
                        InfoTipsDialog dialog = InfoTipsDialog.create(getContext(), new InfoTipsDialog.OnTipsClickListener() {
                            @Override
                            public void onTipsClick(InfoTipsDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.withTitle(getString(R.string.str_hot_tweet_success));
                        dialog.withContent(getString(R.string.str_hot_tweet_success_tips));
                        dialog.show();

                    } else {
                        InfoTipsDialog dialog = InfoTipsDialog.create(getContext(), new InfoTipsDialog.OnTipsClickListener() {
                            @Override
                            public void onTipsClick(InfoTipsDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.withTitle(getString(R.string.str_hot_tweet_fail));
                        dialog.withFailIcon();
                        dialog.withContent(String.format(getString(R.string.str_hot_tweet_time_left), (int) ((_30s - timeSpace) / 1000)));
                        dialog.show();
                    }
                } else {
                    // Non-VIPs get a dialog whose confirm button opens the purchase page; cancel
                    // and close only dismiss it.
                    ActionDialog dialog = ActionDialog.create(getContext(), new ActionDialog.ActionDialogListener() {
                        @Override
                        public void onCancelClick(ActionDialog dialog, View view) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirmClick(ActionDialog dialog, View view) {
                            PurchaseActivity.start(getContext(), 0, 1);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCloseClick(ActionDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.withTitle(getString(R.string.title_open_vip));
                    dialog.withContent(getString(R.string.str_hot_tweet_vip_tips));
                    dialog.show();
                }
            }
            break;
            case R.id.ll_follow: {
                BeautyItemBean beautyItemBean = adapter.getItem(scrollTarget.getPosition());
                // Needs the GirlBean that bindBeautyItem's detail request attaches, so a tap
                // before that response arrives does nothing.
                if (beautyItemBean != null && beautyItemBean.getGirlBean() != null) {
                    new AttentionRequest(new SecureRequest.ResponseListener<String>() {
                        @Override
                        public void onSuccess(final String o_data) {
                            // The local flag is flipped only after the request succeeds: 1 becomes
                            // 0 and any other value becomes 1, and the button follows.
                            boolean focus = beautyItemBean.getGirlBean().getAttention() == 1;

                            if (focus) {
                                beautyItemBean.getGirlBean().setAttention(0);
                                updateFollowState(false);
                            } else {
                                beautyItemBean.getGirlBean().setAttention(1);
                                updateFollowState(true);
                            }
                        }

                        @Override
                        public void onError(ErrorCollector s) {
                            ToastUtils.showResultMessage(s);
                        }
                    }, String.valueOf(beautyItemBean.getId())).execute();
                }
            }
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommended_v2, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(1);
        // Drops every pending message and runnable, including snap frames and the 3-second text
        // updater, so none of them runs after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hotTweetIcon = view.findViewById(R.id.iv_hot_tweet);

        videoChatLayout = (RelativeLayout) view.findViewById(R.id.ll_video_chat);
        followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
        addIcon = (ImageView) view.findViewById(R.id.iv_add);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        followedView = (TextView) view.findViewById(R.id.tv_followed);
        followView = (TextView) view.findViewById(R.id.tv_follow);
        descView = (TextView) view.findViewById(R.id.tv_des);
        ageView = (TextView) view.findViewById(R.id.tv_age);
        videoChatLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        hotTweetIcon.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recycler);
        quickChatDescView = view.findViewById(R.id.tv_quick_chat_desc);
        infoLayout = view.findViewById(R.id.rl_info);
        infoLayout.setOnClickListener(this);

        // The same isShenhePassed flag also picks which list endpoint refresh and load-more call.
        if (AccountManager.getInstance().isShenhePassed()) {
            videoChatLayout.setVisibility(View.GONE);
        }

        recyclerView.setOnInterceptListener(new DevkitRecyclerView.TouchInterceptor() {
            @Override
            public boolean shouldIntercept() {
                // 自动滑动时禁止recyclerView拖动
                return !autoScrolling;
            }

            @Override
            public void handleTouch(MotionEvent event) {

            }
        });

        adapter = new SvgaBeautyItemProvider();

        // Empty items go to EmptyItemProvider; they pad the list ends around the data items.
        recyclerView.setItemProviders(
                adapter, new EmptyItemProvider()
        );


        // Horizontal, so the item x positions are what onScrolled compares against scrollCenter.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRequestMore(new LoadMoreListener() {
            @Override
            public void onLoadMore(DataLoadListener loadListener) {
                // This listener reports empty on every load-more request.
                loadListener.onEmpty();
            }
        });
        recyclerView.setOnRefresh(new RefreshListener() {
            @Override
            public void onRefresh(DataView dataView) {
                page = 1;
                lastPage = true;
                // The endpoint is chosen by isShenhePassed on every refresh.
                String url = AccountManager.getInstance().isShenhePassed() ? ApiUrls.apiUrl("beauty_lists_adsh") : ApiUrls.apiUrl("beauty_listsV3");
                new BeautyListRequest(url, new SecureRequest.ResponseListener<BasePagedListBean<BeautyItemBean>>() {
                    @Override
                    public void onSuccess(BasePagedListBean<BeautyItemBean> o_data) {
                        lastPage = o_data.getIsLastPage() == 1;
                        final List<BeautyItemBean> data = o_data.getList();
                        // On a null list the previous items stay shown and the scroll listener is
                        // left attached; only the refresh is ended.
                        if (data == null) {
                            recyclerView.refreshComplete();
                            return;
                        }

                        // Detached while the list is swapped, so scroll callbacks raised
                        // synchronously by showData don't retarget the snap; it is reattached once
                        // the data is shown.
                        recyclerView.removeOnScrollListener(scrollListener);

                        List<DevkitItem> list = new ArrayList<>();
                        // The leading Empty takes position 0, so data item i sits at position i +
                        // 1; a trailing Empty is appended only when no more pages follow.
                        list.add(new Empty());
                        list.addAll(data);
                        if (lastPage) {
                            list.add(new Empty());
                        }

                        // The first item is highlighted and bound right away, matching
                        // scrollTarget's initial position 1; an empty page leaves the panel as it
                        // was.
                        if (data.size() > 0) {
                            BeautyItemBean beautyItemBean = data.get(0);
                            beautyItemBean.setShine(true);
                            bindBeautyItem(beautyItemBean);
                        }

                        dataView.showData(list);

                        recyclerView.addOnScrollListener(scrollListener);
                    }

                    @Override
                    public void onError(ErrorCollector s) {
                        ToastUtils.showToast(s.getMessage());
                        dataView.onError();
                    }
                }, 0).post();
            }
        });

        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRequestMore(loader -> {
            if (lastPage) {
                loader.onEmpty();
            } else {
                page++;
                String url = AccountManager.getInstance().isShenhePassed() ? ApiUrls.apiUrl("beauty_lists_adsh") : ApiUrls.apiUrl("beauty_listsV3");
                // Inside a lambda, this is the fragment, so the fragment and the loader are handed
                // to the response listener.
                new BeautyListRequest(url, page, new LoadMoreResponseListener(this, loader), 0).post();
            }
        });

        // Posted so it runs after layout, when getWidth is no longer 0; the first load starts only
        // after scrollCenter is set.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollCenter = (int) (recyclerView.getWidth() * 0.15f);
                recyclerView.autoRefresh();
            }
        });

        // Reschedules itself every 3 s and keeps going until onDestroyView clears the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                quickChatDescView.setText(getString(R.string.str_quick_chat_desc, fakeViewerCount()));
                handler.postDelayed(this, 3000);
            }
        });
    }

    /**
     * The current snap candidate: its adapter position, its x when chosen, and its view. The
     * offset is used only to choose the scroll direction.
     */
    private class ScrollTarget {
        public ScrollTarget(int position, float offset) {
            this.position = position;
            this.offset = offset;
        }

        private int position;

        private float offset;

        public int getPosition() {
            return position;
        }

        public float getOffset() {
            return offset;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setOffset(float offset) {
            this.offset = offset;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        private View view;
    }


    private int fakeViewerCount() {
        // Math.random() is in [0, 1), so times 101 it truncates to 0–100, giving values from 2910
        // to 3010 inclusive.
        return 2910 + (int)(Math.random() * 101);
    }

    /**
     * 开始滚动动画
     */
    private void startScrollAnimation() {
        // The first frame starts at progress 0.1 and is sent without delay.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = 0.1f;
        handler.sendMessage(msg);
    }

    /**
     * Picks the snap target while the user scrolls and schedules the snap once scrolling stops.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any change of scroll state cancels a pending snap start and its frames, so a new
                // drag or fling ends the animation.
                handler.removeMessages(2);
                handler.removeMessages(1);

                // On idle the panel is bound at once, and the snap starts 500 ms later unless
                // scrolling resumes first.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Message msg = Message.obtain();
                    msg.what = 1;

                    handler.sendMessageDelayed(msg, 500);
                    bindBeautyItem(adapter.getItem(scrollTarget.position));
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Auto-scroll frames also call onScrolled; returning here keeps the target fixed
                // while it moves to the line.
                if (autoScrolling) {
                    return;
                }

                int start = layoutManager.findFirstVisibleItemPosition();
                int end = layoutManager.findLastVisibleItemPosition();
                // Position 0 is the leading Empty, and −1 means nothing is laid out; in either
                // case the target is left unchanged.
                if (start <= 0 || end <= 0) {
                    return;
                }

                // The non-null item whose left edge is nearest the snap line becomes the target.
                float nearest = Float.MAX_VALUE;
                while(start <= end) {
                    BeautyItemBean data = adapter.getItem(start);
                    View view = layoutManager.findViewByPosition(start);
                    if (data != null && Math.abs(view.getX() - scrollCenter) < nearest) {
                        nearest = Math.abs(view.getX() - scrollCenter);
                        scrollTarget.setPosition(start);
                        scrollTarget.setView(view);
                        scrollTarget.setOffset(view.getX());
                    }
                    start++;
                }
            }
        };

    /**
     * Switches the follow button between its followed and follow looks: background, plus-icon
     * visibility and label.
     */
    private void updateFollowState(boolean beFocused) {
        if (beFocused) {
            followLayout.setBackgroundResource(R.drawable.bg_recommend_followed);
            addIcon.setVisibility(View.GONE);
            followView.setVisibility(View.GONE);
            followedView.setVisibility(View.VISIBLE);
        } else {
            addIcon.setVisibility(View.VISIBLE);
            followView.setVisibility(View.VISIBLE);
            followedView.setVisibility(View.GONE);
            followLayout.setBackgroundResource(R.drawable.bg_recommend_follow);
        }
    }

    /**
     * Fills the panel from the list bean, then fetches the detail bean for the follow state; a
     * null bean is ignored.
     */
    private void bindBeautyItem(final BeautyItemBean bean) {
        if (bean == null) {
            return;
        }

        String status = "";
        // Status 1, 2 and 3 map to chat room, video and voice; any other value shows idle.
        switch (bean.getBusy_status()) {
            case 1:
                status = getResources().getString(R.string.play_chat_room);
                break;
            case 2:
                status = getResources().getString(R.string.play_video);
                break;
            case 3:
                status = getResources().getString(R.string.play_voice);
                break;
            default:
                status = getResources().getString(R.string.idle);
                break;
        }

        nameView.setText(bean.getNickname());
        ageView.setText(String.format(getResources().getString(R.string.str_age_tag), bean.getAge(), status));
        descView.setText(bean.getText_introduction());

        detailRequest = new GirlDetailRequest(String.valueOf(bean.getId()), new SecureRequest.ResponseListener<GirlBean>() {
            @Override
            public void onSuccess(GirlBean o_data) {
                // Storing the detail bean on the list bean is what enables the follow click for
                // this item.
                bean.setGirlBean(o_data);
                updateFollowState(o_data.getAttention() == 1);
            }

            @Override
            public void onError(ErrorCollector s) {
                ToastUtils.showResultMessage(s);
            }
        });

        detailRequest.execute();
    }
}
