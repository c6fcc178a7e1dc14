/*
 * Lets the user pick a gift from an eight-per-page grid and queue it to send to the intent's
 * girlId, showing and refreshing a gold balance along the way. Gifts load through GiftManager into
 * GiftPagerAdapter, which builds one GiftCellAdapter per page; taps there set the shared
 * selectedGift and selectedCell and enable the send buttons. queueGift snapshots each tap into a
 * PendingGift list that sendNextPendingGift drains one request at a time through a single reused
 * GiftSender. Each success goes through onGiftSent, which updates the balance and may post an IM
 * message, and onDestroy reports to other listeners whether anything was sent.
 */
package com.zenvidor.hongyan.android.function.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.common.StringConstants;
import com.zenvidor.hongyan.android.common.bean.UserBasicBean;
import com.zenvidor.hongyan.android.common.request.UserBasicRequest;
import com.zenvidor.hongyan.android.component.CirclePageIndicator;
import com.zenvidor.hongyan.android.component.CustomBasePagerAdapter;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.login.LoginActivity;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.detail.request.GiftSender;
import com.zenvidor.hongyan.android.function.detail.request.GoldBalanceRequest;
import com.zenvidor.hongyan.android.function.detail.view.DetailGiftCellItemView;
import com.zenvidor.hongyan.android.function.live.view.RepeatSendButton;
import com.zenvidor.hongyan.android.function.live.view.TimerFinishListener;
import com.zenvidor.hongyan.android.function.message.adapter.BaseCellAdapter;
import com.zenvidor.hongyan.android.function.message.bean.GiftSendResult;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.function.mine.request.UpdateUserRequest;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.PopupUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.LineGridView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendGiftActivity extends IActivity {

    private TextView sendGiftButton;
    private TextView chargeText;
    private TextView imSendButton;
    private View imSendLayout;
    private TextView balanceText;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private TextView giftCountText;
    private RepeatSendButton repeatSendButton;

    private GiftPagerAdapter pagerAdapter;

    private List<GiftBean> gifts;
    /**
     * Starts at 0 (or -1 when there are no pages) after setGifts; getView only restores
     * selectedPosition on the adapter whose page equals this value.
     */
    private int currentPage; // 当前显示的页
    /**
     * Row inside the current page to preselect when that page's adapter is first built; -1 means
     * none and survives the clamp in getView.
     */
    private int selectedPosition; // 当前选中的位置
    private GiftBean selectedGift; // 当前选中的礼物

    private View giftCountLayout;

    /**
     * Set from the count popup and used only in the balance check before queueing; the PendingGift
     * itself carries consecutiveCount, not this value.
     */
    private int giftCount = 1;  // 赠送数量

    private String girlId;  // 送礼目标
    private int scene;      // 送礼场景
    /**
     * Passed through unchanged into every PendingGift.
     */
    private int relateId;

    private boolean hasSentGift = false;
    /**
     * Becomes 6 once any successfully sent gift has type 6 and never goes back, so the event
     * posted in onDestroy still reports it after later gifts of other types.
     */
    private int sentSpecialType = 0;

    private int goldBalance = 0;
    private boolean balanceLoaded = false;

    /**
     * Position in the count popup counted from the bottom row, so the default 0 is the last row;
     * copied into each PendingGift.
     */
    private int countIndex = 0;

    /**
     * Repeat mode: lian gifts build a consecutive count, show the countdown button, and skip the
     * success toast.
     */
    private boolean repeatSend = false;

    /**
     * Kept so selectGift can uncheck the previous cell, and compared with the tapped view so the
     * countdown resets only when a different cell is tapped.
     */
    private DetailGiftCellItemView selectedCell; // 当前选中的 礼物item 视图

    private GiftSender giftSendRequest;
    private GoldBalanceRequest balanceRequest;


    private RelativeLayout anonymousLayout;
    private ImageView anonymousImg;
    private UserBasicBean userInfo;

    /**
     * 用户已经连续赠送的次数
     */
    private int consecutiveCount = 1;

    /**
     * Together with lastGiftTime this decides whether a repeat tap continues the combo; -1 makes
     * the first tap start at 1 for any gift whose id is not -1.
     */
    private int lastGiftId = -1;
    private long lastGiftTime = Long.MAX_VALUE;

    /**
     * Called from onCreate after the extras are read, because the scene value picks which button
     * row to show and whether to show the tip.
     */
    public void initView() {
        sendGiftButton = (TextView) findViewById(R.id.btn_send_gift_give);
        chargeText = (TextView) findViewById(R.id.tv_charge);
        balanceText = (TextView) findViewById(R.id.tv_user_account_balance);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        repeatSendButton = (RepeatSendButton) findViewById(R.id.repeat_send);
        // When the repeat countdown ends, the normal send button replaces it again.
        repeatSendButton.setOnTimerFinishListener(new TimerFinishListener() {
            @Override
            public void onFinish() {
                sendGiftButton.setVisibility(View.VISIBLE);
                repeatSendButton.setVisibility(View.GONE);
            }
        });
        imSendLayout = findViewById(R.id.im_send_layout);
        giftCountText = (TextView) findViewById(R.id.tv_gift_count);
        giftCountText.setText("1");
        imSendButton = (TextView) findViewById(R.id.btn_im_send);

        giftCountLayout = findViewById(R.id.gift_count_layout);

        // Scene 1 shows the gift-count tip once per install; the flag is committed as soon as the
        // listener is registered, not when the tip actually appears.
        if (scene == 1) {
            final PreferenceHelper prefHelper = PreferenceHelper.open(this, "preference_settings", Context.MODE_PRIVATE);
            final boolean hasShown = prefHelper.getBoolean("has_show_send_numbers_gift_tips", false);
            if (!hasShown) {
                giftCountLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removing itself first means only the first layout pass shows the tip, by
                        // which time the layout has a window position that showTips can read.
                        v.removeOnLayoutChangeListener(this);
                        //显示赠送数量引导提示
                        showTips(giftCountLayout);
                        //一段时间后隐藏提示
                        handler.sendEmptyMessageDelayed(MSG_HIDE_TIPS, 3000L);
                    }
                });
                prefHelper.putBoolean("has_show_send_numbers_gift_tips", true);
                prefHelper.commit();
            }
        }

        if (scene == 1) {
            imSendLayout.setVisibility(View.VISIBLE);
            sendGiftButton.setVisibility(View.GONE);
        } else {
            imSendLayout.setVisibility(View.GONE);
            sendGiftButton.setVisibility(View.VISIBLE);
        }

        // Both send buttons stay disabled until a gift is selected; the page selection listener
        // and selectGift turn them on.
        sendGiftButton.setEnabled(false);
        imSendButton.setEnabled(false);

        anonymousLayout = (RelativeLayout) findViewById(R.id.rl_anonymous_layout);
        anonymousLayout.setVisibility(View.VISIBLE);
        // Only VIP accounts may switch anonymous giving; others get a toast and nothing is
        // requested.
        anonymousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.getInstance().getAccountInfo().isVip()) {
                    toggleAnonymous();
                } else {
                    ToastUtils.showToast(getString(R.string.str_funtion_vip_use));
                }
            }
        });
        anonymousImg = (ImageView) findViewById(R.id.anonymous_img);

        loadGiftList();
        bindClickListeners();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i("cdc", "onAttachedToWindow");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_send_gift);
        // notifyEnabled is a field of IActivity and is switched off here before any views are set
        // up.
        notifyEnabled = false;

        // All four extras come from start(); missing ones fall back to null, 0, 0 and false.
        girlId = getIntent().getStringExtra("girlId");
        scene = getIntent().getIntExtra("scene", 0);
        relateId = getIntent().getIntExtra("relateid", 0);
        repeatSend = getIntent().getBooleanExtra("send_repeat", false);

        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops pending balance reloads and the delayed tip hide so neither runs after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
        if (giftTipsPopup != null && giftTipsPopup.isShowing()) {
            giftTipsPopup.dismiss();
        }

        // Reports once, on close, whether any gift got through and whether a type 6 gift was among
        // them.
        GiftSendResult result = new GiftSendResult();
        result.hasSent = hasSentGift;
        result.specialType = sentSpecialType;
        sfApplication.postEvent(result);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance refreshes after returning from ChargeActivity;
        // loadBalance skips the call while a request is still in flight.
        loadBalance();
    }

    /**
     * Despite its name, this only empties the send queue; the send error handler calls it to drop
     * the remaining gifts.
     */
    private void showLoadingDialog() {
        pendingGifts.clear();
    }

    private void loadUserInfo() {
        new UserBasicRequest(new SecureRequest.ResponseListener<UserBasicBean>() {
            @Override
            public void onSuccess(UserBasicBean userBasicBean) {
                // The anonymous icon mirrors hide_give: 0 shows unchecked, any other value shows
                // checked.
                if (null != userBasicBean) {
                    userInfo = userBasicBean;
                    if (userInfo.getHide_give() == 0) {
                        anonymousImg.setImageResource(R.drawable.anonymous_unchecked);
                    } else {
                        anonymousImg.setImageResource(R.drawable.anonymous_checked);
                    }
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                // 不显示隐身入口
                anonymousLayout.setVisibility(View.GONE);
            }
        }).post();
    }

    private void loadGiftList() {

        loadUserInfo();//获取个人信息，查看是否是匿名

        // Scenes 0 and 7 load gift type 0; every other scene loads type 1.
        boolean onlyNormal = (scene == 0 || scene == 7);
        GiftManager.getInstance().loadGiftsByType(onlyNormal ? 0 : 1, new GiftManager.GiftListCallback() {

            @Override
            public void onGiftsLoaded(int[] firstpageids) {
                // The callback hands back ids only; the beans are looked up from GiftManager's
                // cache and the grid is filled only when that lookup is non-null.
                gifts = GiftManager.getInstance().getGiftsByIds(firstpageids);
                if (null != gifts)
                    setGifts(gifts);
            }
        });
    }

    private void bindClickListeners() {
        sendGiftButton.setOnClickListener(giftClickListener);
        repeatSendButton.setOnClickListener(giftClickListener);
        chargeText.setOnClickListener(giftClickListener);

        // The outer layout closes the screen; bottom_layout gets a listener that does nothing, so
        // taps on the panel are consumed instead of closing it.
        findViewById(R.id.rl_send_gift_layout).setOnClickListener(backClickListener);
        findViewById(R.id.bottom_layout).setOnClickListener(backClickListener);

        giftCountLayout.setOnClickListener(giftClickListener);
        imSendButton.setOnClickListener(giftClickListener);
    }

    private void loadBalance() {
        // One request object is created lazily and reused, so later calls only re-send it.
        if (balanceRequest == null) {
            balanceRequest = new GoldBalanceRequest(new SecureRequest.ResponseListener<Integer>() {
                @Override
                public void onSuccess(Integer gold) {
                    goldBalance = gold;
                    balanceLoaded = true;
                    balanceText.setText(gold.toString());
                }

                @Override
                public void onError(ErrorCollector error) {
                    // A failed load still counts as loaded, so the send check then compares
                    // against the last known goldBalance, which is 0 before any success.
                    balanceLoaded = true;
                }
            });
        }

        // Prevents overlapping requests when onResume and the delayed reload message arrive close
        // together.
        if (!balanceRequest.isRequested()) {
            balanceRequest.put();
        }
    }

    /**
     * 送礼（队列中）
     */
    private void sendNextPendingGift() {
        if (pendingGifts.size() > 0) {
            if (giftSendRequest == null) {
                // Success chains straight to the next queued gift, so the queue drains one request
                // at a time without a loop.
                giftSendRequest = new GiftSender(new SecureRequest.ResponseListener<GiftBean>() {
                    @Override
                    public void onSuccess(GiftBean gift) {
                        onGiftSent(gift);
                        sendNextPendingGift();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        handleSendError(error);
                        // Codes 1, 2 and 5 keep draining the queue; 3, 4 and any other code clear
                        // it, so the remaining taps are dropped.
                        switch (error.getCode()) {
                            case 3:
                            case 4:
                                showLoadingDialog();
                                break;
                            case 1:
                            case 2:
                            case 5:
                                sendNextPendingGift();
                                break;
                            default:
                                showLoadingDialog();
                                break;
                        }
                    }
                });
            }

            // If a send is in flight the new gift stays queued; that request's callback calls this
            // method again to pick it up.
            if (!giftSendRequest.isRequested()) {
                // Removing from the front keeps gifts in tap order.
                PendingGift gift = pendingGifts.remove(0);
                giftSendRequest.setPendingGift(gift);
                giftSendRequest.put();
            }
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_send_gift_layout:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener giftClickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send_gift_give:
                case R.id.btn_im_send:
                    // Goes to charging only when the balance is known and too low: 3 gifts of 10
                    // gold with a balance of 25 gives 25 < 30. Before the balance loads the gift
                    // is queued anyway.
                    if (balanceLoaded && selectedGift != null && goldBalance < giftCount * selectedGift.getGold()) {
                        ChargeActivity.startWithScene(getBaseContext(), 2);
                    } else {
                        queueGift();
                    }
                    break;
                case R.id.repeat_send:
                    // The combo is capped below 9999; after that the button only shows its limit
                    // text.
                    if (consecutiveCount < 9999) {
                        // Checks the price of one gift against the local balance, which onGiftSent
                        // lowers after each success.
                        if (selectedGift != null && goldBalance >= selectedGift.getGold()) {
                            queueGift();
                        }
                    } else {
                        repeatSendButton.showLimitText();
                    }
                    break;
                case R.id.gift_count_layout:
                    showCountPopup(v);
                    break;
                case R.id.tv_charge:
                    ChargeActivity.startWithScene(getBaseContext(), 2);
                    break;
            }
        }
    };

    private void toggleAnonymous() {
        // Nothing happens while userInfo is still null; otherwise the stored hide_give value is
        // flipped on the server.
        if (null != userInfo && userInfo.getHide_give() == 0) {
            UpdateUserRequest updateuser = new UpdateUserRequest(ApiUrls.apiUrl("updateuser"), "hide_give", "1",
                    new SecureRequest.ResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            userInfo.setHide_give(1);
                            anonymousImg.setImageResource(R.drawable.anonymous_checked);
                        }

                        @Override
                        public void onError(ErrorCollector requestError) {
                            // On failure the user info is reloaded so the icon matches the
                            // server's value again.
                            loadUserInfo();
                        }
                    });
            updateuser.put();
        } else if (null != userInfo && userInfo.getHide_give() == 1) {
            {
                UpdateUserRequest updateuser = new UpdateUserRequest(ApiUrls.apiUrl("updateuser"), "hide_give", "0",
                        new SecureRequest.ResponseListener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                userInfo.setHide_give(0);
                                anonymousImg.setImageResource(R.drawable.anonymous_unchecked);
                            }

                            @Override
                            public void onError(ErrorCollector requestError) {
                                loadUserInfo();
                            }
                        });
                updateuser.put();
            }

        }
    }

    /**
     * An empty message is ignored; "nologin" opens login, the insufficient-funds text opens
     * charging, and anything else is shown as a bottom toast.
     */
    private void handleSendError(ErrorCollector error) {
        String message = error.getMessage();
        if (!TextUtils.isEmpty(message)) {
            if (message.equals("nologin")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else if (message.equals(StringConstants.insufficientFundsMessage)) {
                ChargeActivity.startWithScene(this, 2);
            } else {
                ToastUtils.showBottomToast(message);
            }
        }
    }


    public static void start(Context context, String girlId, int scene, int relateId) {
        start(context, girlId, scene, relateId, false);
    }

    public static void start(Context context, String girlId, int scene, int relateId, boolean repeatSend) {
        Intent intent = new Intent(context, SendGiftActivity.class);
        intent.putExtra("girlId", girlId);
        intent.putExtra("scene", scene);
        intent.putExtra("relateid", relateId);
        intent.putExtra("send_repeat", repeatSend);
        // Needed because callers may pass a non-Activity context, which cannot start an activity
        // outside a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private PopupWindow giftTipsPopup;

    private void showTips(View v) {
        if (isFinishing()) {
            return;
        }
        // The tip is measured with an exact 42dp height and free width so the popup can be sized
        // and placed before it is shown.
        View view = LayoutInflater.from(this).inflate(R.layout.send_numbers_gift_tips, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(42.0F), View.MeasureSpec.EXACTLY));
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        PopupWindow popup = PopupUtils.createPopupWindow(view, w, h);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Centres the popup over the anchor and lifts it 8dp above: an anchor at x 300 and 100
        // wide with a 200 wide popup gives x 250.
        popup.showAtLocation(v, Gravity.START | Gravity.TOP, location[0] - (w - v.getWidth()) / 2, location[1] - h - DensityUtils.dp2px(8.0F));
        // Stored so the delayed hide message and onDestroy can dismiss it.
        giftTipsPopup = popup;
    }

    private void setGifts(List<GiftBean> gifts) {
        this.gifts = gifts;

        if (pagerAdapter == null) {
            pagerAdapter = new GiftPagerAdapter(gifts);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setGifts(gifts);
            // Setting the adapter again makes the pager rebuild its pages from the new list.
            viewPager.setAdapter(pagerAdapter);
        }

        currentPage = 0;
        selectedPosition = -1;
        // Gives page 0 when there is at least one page and -1 when the list is empty.
        currentPage = Math.min(0, pagerAdapter.getCount() - 1);

        indicator.setViewPager(viewPager);
        indicator.setSnap(true);
        indicator.setCurrentItem(currentPage);
    }

    private void sendGiftMessage(GiftBean gift) {
        String nickname = AccountManager.getInstance().getAccountInfo().getNickname();
        String title = getString(R.string.gift_message_title);
        // The text carries the gift's lian count and name, and the reward line its honey value.
        String content = getString(R.string.gift_message_content, String.valueOf(gift.getLian()), gift.getName());
        String reward = getString(R.string.gift_message_reward, gift.getHoney());
        String giftId = Integer.toString(gift.getId());
        String pushContent = nickname + ":" + getString(R.string.gift_tag);
        // Without an intimacy upgrade attached, the message carries level 0.
        int qinmiLevel = gift.getQinmi_upgrade_gift() != null ? gift.getQinmi_upgrade_gift().getCurrent_qinmi_level() : 0;
        // The honey value is passed both as text in the reward line and parsed to an int here.
        GiftMessage message = new GiftMessage(title, content, reward, "1", giftId, String.valueOf(gift.getLian()),
                gift.getLargeGiftImage(), Integer.parseInt(gift.getHoney()), qinmiLevel);
        message.setSvgaGiftUrl(gift.getSvg());
        // The message is sent as a private conversation to girlId only when the RongIM instance
        // exists, with pushContent used for both push fields.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, girlId, message, pushContent, pushContent, null, null);
        }
    }


    /**
     * Turns the flat gift list into pages of eight, each a LineGridView with its own cached
     * GiftCellAdapter keyed by page index.
     */
    public class GiftPagerAdapter extends CustomBasePagerAdapter {
        private List<GiftBean> gifts;
        private int pageCount = 0;

        /**
         * Kept per page so a page rebuilt by the pager reuses its adapter and selection, and so
         * selecting on one page can clear the others.
         */
        private SparseArray<GiftCellAdapter> cellAdapters;

        public GiftPagerAdapter(List<GiftBean> gifts) {
            this.gifts = gifts;

            updatePageCount();

            cellAdapters = new SparseArray<>();
        }

        private void updatePageCount() {
            if (null == gifts) {
                pageCount = 0;
            }

            // 每页 8 个礼物
            int count = gifts.size();
            // Rounds up: 16 gifts give 2 pages, 17 give 3.
            if (count % 8 == 0) {
                pageCount = count / 8;
            } else {
                pageCount = count / 8 + 1;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        public void setGifts(List<GiftBean> gifts) {
            this.gifts = gifts;

            updatePageCount();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (gifts == null)
                return null;

            int datalen = gifts.size();
            int start = position * 8;
            int end = Math.min((position + 1) * 8, datalen);
            // Slices this page's gifts: page 2 of 20 gifts takes items 16 to 19, four gifts.
            List<GiftBean> data = gifts.subList(start, end);

            LineGridView gridView;
            if (convertView == null) {
                gridView = (LineGridView) LayoutInflater.from(getBaseContext()).
                        inflate(R.layout.layout_gift_gridview, container, false);
            } else {
                gridView = (LineGridView) convertView;
            }

            GiftCellAdapter adapter = cellAdapters.get(position);
            if (adapter == null) {
                adapter = new GiftCellAdapter(getBaseContext());
                adapter.setData(data);

                // 重设默认选中位置
                int size = data == null ? 0 : data.size();
                // Clamps the preselected row to this page's size; -1 stays -1, so nothing is
                // selected by default.
                selectedPosition = Math.min(selectedPosition, size - 1);
                if (position == currentPage)
                    adapter.setSelectedPosition(selectedPosition);

                cellAdapters.put(position, adapter);
            } else {
                // A cached adapter keeps its own selectedPosition and only gets fresh data.
                adapter.updateData(data);
            }

            adapter.setPageIndex(position);
            adapter.setSelectionListener(selectionListener);

            gridView.setAdapter(adapter);

            // 控制右边框
            gridView.setDrawRightBorder(position != getCount() - 1);

            // 控制底边框
            if (adapter.getCount() > 4) {
                gridView.setDrawBottomBorder(false);
            } else {
                gridView.setDrawBottomBorder(true);
            }

            gridView.setOnItemClickListener(adapter);
            return gridView;
        }

        /**
         * Only one page may hold a selection: every other page's adapter drops its selected row,
         * then both send buttons are enabled.
         */
        private GiftSelectionListener selectionListener = new GiftSelectionListener() {
            @Override
            public void onGiftSelected(GiftCellAdapter selector) {
                // 清除其它cell上的礼物选中状态
                if (cellAdapters != null) {
                    int pageCount = cellAdapters.size();
                    for (int i = 0; i < pageCount; i++) {
                        GiftCellAdapter adapter = cellAdapters.valueAt(i);
                        if (adapter != selector) {
                            adapter.clearSelection();
                        }
                    }
                }
                sendGiftButton.setEnabled(true);
                imSendButton.setEnabled(true);
            }
        };
    }


    public interface GiftSelectionListener {
        void onGiftSelected(GiftCellAdapter selector);
    }

    /**
     * Grid adapter for one page; selection state is split between its own selectedPosition and the
     * activity's selectedGift and selectedCell.
     */
    public class GiftCellAdapter extends BaseCellAdapter<GiftBean> implements AdapterView.OnItemClickListener {
        private int selectedPosition = -1; // 选中item的位置
        private GiftSelectionListener selectionListener;

        public GiftCellAdapter(Context context) {
            super(context);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;

            // Tapping another cell cancels the repeat countdown; outside scene 1 the normal send
            // button replaces it, since scene 1 uses the IM button row.
            if (selectedCell != view) {
                // 隐藏倒计时器
                repeatSendButton.cancelTimer();
                if (scene != 1) {
                    sendGiftButton.setVisibility(View.VISIBLE);
                    repeatSendButton.setVisibility(View.GONE);
                }
            }

            selectGift((DetailGiftCellItemView) view, (GiftBean) getItem(position));
            // 执行监听
            if (null != selectionListener)
                selectionListener.onGiftSelected(this);
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public void clearSelection() {
            selectedPosition = -1;
        }

        public void setSelectionListener(GiftSelectionListener listener) {
            selectionListener = listener;
        }

        @Override
        protected View createView(Context context, int position, ViewGroup parent) {
            return new DetailGiftCellItemView(context);
        }

        /**
         * Rebinding the selected row calls selectGift again, so the check mark follows the gift
         * when cells are recycled.
         */
        @Override
        protected void bindView(View convertview, int position, GiftBean data) {
            DetailGiftCellItemView itemView = (DetailGiftCellItemView) convertview;

            int size = getCount();
            // Keeps the stored row inside this page after updateData shrinks it.
            selectedPosition = Math.min(selectedPosition, size - 1);
            if (selectedPosition == position) {
                // 执行选中
                selectGift(itemView, (GiftBean) getItem(position));
            }

            itemView.bindData(data, repeatSend);
        }

        private void selectGift(DetailGiftCellItemView view, GiftBean gift) {

            // Acts only when the gift changes, so rebinding the already selected gift leaves its
            // cell as it is.
            if (selectedGift != gift) {
                //取消之前的item选中状态
                if (selectedCell != null) {
                    selectedCell.setChecked(false);
                }

                selectedCell = view;
                selectedCell.setChecked(true);
                selectedGift = gift;

                sendGiftButton.setEnabled(true);
            }
        }

        public void setPageIndex(int index) {
        }
    }


    /**
     * Snapshot of one tap's send parameters, so queued gifts keep the values from tap time;
     * queueGift only uses the six-argument constructor.
     */
    public static class PendingGift {
        public GiftBean gift;
        public int count;
        public int scene;
        public int countIndex;
        public String girlId;
        public int relateId;
        public String extra1;
        public String extra2;

        public PendingGift(GiftBean gift, int count, int scene, int countIndex, String girlId, int relateId) {
            this.gift = gift;
            this.count = count;
            this.scene = scene;
            this.countIndex = countIndex;
            this.girlId = girlId;
            this.relateId = relateId;
        }

        public PendingGift(GiftBean gift, int count, int scene, int countIndex, String girlId, int relateId, String extra1, String extra2) {
            this.gift = gift;
            this.count = count;
            this.scene = scene;
            this.countIndex = countIndex;
            this.girlId = girlId;
            this.relateId = relateId;
            this.extra1 = extra1;
            this.extra2 = extra2;
        }
    }

    private List<PendingGift> pendingGifts = new ArrayList<>();

    private static final int MSG_INVOKE_LOAD_BALANCE = 0;
    private static final int MSG_HIDE_TIPS = 1;
    /**
     * Created on the thread that builds the activity and used for the delayed balance reload and
     * tip hide; both cases check isFinishing first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVOKE_LOAD_BALANCE:
                    if (!isFinishing())
                        loadBalance();
                    break;
                case MSG_HIDE_TIPS:
                    if (!isFinishing() && giftTipsPopup != null && giftTipsPopup.isShowing()) {
                        giftTipsPopup.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 排队送礼
     */
    private void queueGift() {
        if (selectedGift == null) {
            return;
        }

        // Scene 7 is sent as scene 0; the grid for scene 7 already loaded only type 0 gifts.
        int actualScene = scene;
        if (scene == 7) {
            actualScene = 0;
        }

        // 计算赠送数量，连送场景就计算连送
        if (repeatSend && selectedGift.isLianGift()) {
            // Taps on the same lian gift within 3 seconds extend the combo: taps at 0 s and 2 s
            // give 2, a third at 5.5 s resets to 1.
            if (lastGiftId == selectedGift.getId() && System.currentTimeMillis() - lastGiftTime <= 3000L) {
                consecutiveCount++;
            } else {
                consecutiveCount = 1;
            }
            lastGiftId = selectedGift.getId();
            lastGiftTime = System.currentTimeMillis();
        } else {
            consecutiveCount = 1;
        }


        // The tap is queued and the queue kicked at once; if a send is running it waits its turn.
        PendingGift gift = new PendingGift(selectedGift, consecutiveCount, actualScene, countIndex, girlId, relateId);
        pendingGifts.add(gift);
        sendNextPendingGift();

        // 判断是否需要隐藏赠送按钮
        if (repeatSend && selectedGift.isLianGift()) {
            sendGiftButton.setVisibility(View.GONE);
            repeatSendButton.setVisibility(View.VISIBLE);
            repeatSendButton.start(consecutiveCount);
        }
    }

    private void onGiftSent(GiftBean gift) {
        hasSentGift = true;
        if (sentSpecialType != 6 && gift.getType() == 6) {
            sentSpecialType = 6;
        }

        if (!repeatSend) {
            ToastUtils.showToast(R.string.send_gift_success);
        }

        // Scene 0 does not post an IM gift message; every other scene does.
        if (scene != 0) {
            sendGiftMessage(gift);
        }
        sfApplication.postEvent(gift);

        // Deducts one gift's gold locally for immediate feedback; the delayed reload then fetches
        // the server value.
        goldBalance -= gift.getGold();
        balanceText.setText(Integer.toString(goldBalance));

        // This clears any pending balance reload message. Back-to-back successes
        // therefore collapse into a single balance reload 100 ms after the last one.
        handler.removeMessages(MSG_INVOKE_LOAD_BALANCE);
        handler.sendEmptyMessageDelayed(MSG_INVOKE_LOAD_BALANCE, 100L);
    }

    /**
     * @param v 宿主
     */
    private void showCountPopup(View v) {
        // Opens the count list just above the tapped view, centred on it the same way as the tip
        // popup.
        if (isFinishing()) {
            return;
        }
        ListView contentView = (ListView) LayoutInflater.from(this).inflate(R.layout.popup_listview_bottom, null);
        int w = getResources().getDimensionPixelSize(R.dimen.gift_count_dialog_width);
        int h = getResources().getDimensionPixelSize(R.dimen.gift_count_dialog_height);
        final PopupWindow popup = PopupUtils.createPopupWindow(contentView, w, h);
        final GiftCountAdapter adapter = new GiftCountAdapter(this);
        contentView.setAdapter(adapter);
        // Scrolls to the last row, which is index 0 in countIndex terms.
        contentView.setSelection(adapter.getCount() - 1);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        popup.showAtLocation(v, Gravity.START | Gravity.TOP, location[0] - (w - v.getWidth()) / 2, location[1] - h - DensityUtils.dp2px(8.0F));

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GiftCountAdapter.GiftCountItem item = (GiftCountAdapter.GiftCountItem) adapter.getItem(position);
                giftCount = item.count;
                giftCountText.setText(Integer.toString(item.count));
                // Counts from the bottom: with five rows, tapping row 4 gives index 0 and row 0
                // gives 4.
                countIndex = adapter.getCount() - position - 1;
                popup.dismiss();
            }
        });
    }

}
