/*
 * Shows a paged gift picker during a call or chat room and sends the chosen gift to the recipient
 * held in girlId. Gifts are loaded by a type derived from scene and split into pages of eight, and
 * each page's GiftGridAdapter writes the shared selectedGift field. Send taps queue PendingGift
 * entries, which processPendingSends sends one request at a time; each success lowers the shown
 * balance, reports the gift and schedules a balance reload through the handler. In repeat mode,
 * combo gifts switch the bottom bar to RepeatSendButton, and its timer end restores the bar.
 * Scenes 9 and 11 add a micro-position list for picking the recipient.
 */
package com.zenvidor.hongyan.android.function.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.detail.request.GiftSender;
import com.zenvidor.hongyan.android.function.detail.request.GoldBalanceRequest;
import com.zenvidor.hongyan.android.function.detail.view.DetailGiftCellItemView;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.function.gift.GiftCountAdapter;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.gift.SendGiftActivity;
import com.zenvidor.hongyan.android.function.live.view.RepeatSendButton;
import com.zenvidor.hongyan.android.function.live.view.TimerFinishListener;
import com.zenvidor.hongyan.android.function.message.adapter.BaseCellAdapter;
import com.zenvidor.hongyan.android.function.message.bean.GiftSendResult;
import com.zenvidor.hongyan.android.function.mine.request.UpdateUserRequest;
import com.zenvidor.hongyan.android.function.voicechat.adapter.MicroPosAdapter;
import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voip.bean.CallDisconnectEvent;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.PopupUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.LineGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Closes itself when a call disconnect event arrives, and on destroy posts a GiftSendResult
 * telling whether a send had succeeded; the scene extra decides the gift type, colours, visible
 * controls and where sent gifts are reported.
 */
public class VoipSendGiftActivity extends IActivity {
    private String girlId;
    /**
     * Taken from the intent: 9 is SCENE_VOICE_CHAT and 11 is SCENE_MULTI_VIDEO_CHAT, and 7 is
     * treated like 0 both for the gift type and for the send source.
     */
    private int scene;
    private int relateId;
    private TextView sendButton;
    private TextView chargeText;
    private TextView balanceText;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private GiftPagerAdapter giftPagerAdapter;
    private int currentPage;
    /**
     * Cell index on the current page to preselect when that page's grid adapter is first built; -1
     * means none, and getView clamps it to the page's gift count.
     */
    private int pendingPosition;
    private DetailGiftCellItemView selectedGiftView;
    private GiftBean selectedGift;
    private GoldBalanceRequest balanceLoader;
    /**
     * Number shown on the count button; the send request receives giftCountIndex instead, which is
     * the reversed row picked in the count popup.
     */
    private int giftCount = 1;
    /**
     * Set true by onGiftSent and cleared before each repeat-button send, so repeat taps are
     * ignored while the previous send is still pending; its value at destroy time is what
     * GiftSendResult carries.
     */
    private boolean hasSentGift = false;
    private View imSendLayout;
    private TextView giftCountText;
    private TextView imSendText;
    private View giftCountLayout;
    private RepeatSendButton repeatSendButton;
    /**
     * Starts at 0, is lowered locally on each successful send and is replaced by each balance
     * response; balanceLoaded turns true after the first response, success or error.
     */
    private int balance = 0;
    private boolean balanceLoaded = false;
    private int giftCountIndex = 0;
    private PopupWindow countPopup;
    /**
     * Latest successfully sent gift, kept so that the repeat timer's end can report a combo once
     * outside the chat scenes.
     */
    private GiftBean lastSentGift;
    private boolean sendRepeat = false;

    /**
     * Combo tracking: a send continues the combo only for the same gift id, within 3000 ms of the
     * previous send, while the repeat button is visible.
     */
    private int lastGiftId = -1;
    private int comboCount = 1;
    private long lastSendTime = Long.MAX_VALUE;

    private List<GiftBean> giftList;

    /**
     * Runs on the thread that built the activity. Message 0 reloads the balance and message 1
     * dismisses the count tips popup; both check isFinishing, and onDestroy removes all pending
     * messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // activity can be destroyed when network connector call
                    // onResponse()
                    if (!isFinishing())
                        loadBalance();
                    break;
                case 1:
                    if (!isFinishing() && countPopup != null && countPopup.isShowing())
                        countPopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void finish() {
        if (repeatSendButton != null) {
            repeatSendButton.finish();
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_send_gift);
        girlId = getIntent().getStringExtra("girlId");
        scene = getIntent().getIntExtra("scene", 0);
        // Note the lowercase key "relateid"; start and startWithMicroBeans write the same key.
        relateId = getIntent().getIntExtra("relateid", 0);
        sendRepeat = getIntent().getBooleanExtra("send_repeat", false);
        // Only startWithMicroBeans sets this extra; other launches leave it false.
        isRedEnvelope = getIntent().getBooleanExtra("red_envelope", false);
        // In the chat scenes the first micro position supplies the default nickname and avatar,
        // while girlId keeps the extra's value until a position is tapped.
        if (scene == SCENE_VOICE_CHAT || scene == SCENE_MULTI_VIDEO_CHAT) {
            microPosBeans = (ArrayList<MicroPosBean>) getIntent().getSerializableExtra("micro_beans");
            if (microPosBeans != null && microPosBeans.size() > 0) {
                targetNickname = microPosBeans.get(0).getNickname();
                targetAvatar = microPosBeans.get(0).getAvatar();
            }
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops pending reload and dismiss messages so neither runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (countPopup != null && countPopup.isShowing()) {
            countPopup.dismiss();
        }
        // Posted on every destroy, with hasSent false when nothing was sent or the last repeat
        // send had not yet succeeded.
        GiftSendResult result = new GiftSendResult();
        result.hasSent = hasSentGift;
        sfApplication.postEvent(result);
        super.onDestroy();
    }

    /**
     * Event-bus callback delivered on the main thread; when the call disconnects the picker
     * closes.
     */
    public void onEventMainThread(CallDisconnectEvent event) {
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void initView() {
        sendButton = (TextView) findViewById(R.id.btn_send_gift_give);
        chargeText = (TextView) findViewById(R.id.tv_charge);
        // The charge link is hidden by default and shown only in scenes 9 and 11.
        chargeText.setVisibility(View.GONE);
        if (scene == SCENE_VOICE_CHAT || scene == SCENE_MULTI_VIDEO_CHAT) {
            chargeText.setVisibility(View.VISIBLE);
        }
        balanceText = (TextView) findViewById(R.id.tv_user_account_balance);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        repeatSendButton = (RepeatSendButton) findViewById(R.id.repeat_send);
        // When the combo timer ends, the normal send bar comes back; outside the chat scenes the
        // last combo gift is reported once with the count onGiftSent gave it, and clearing
        // lastSentGift stops a second report.
        repeatSendButton.setOnTimerFinishListener(new TimerFinishListener() {
            @Override
            public void onFinish() {
                imSendLayout.setVisibility(View.VISIBLE);
                repeatSendButton.setVisibility(View.GONE);
                if (lastSentGift != null && scene != SCENE_VOICE_CHAT && scene != SCENE_MULTI_VIDEO_CHAT) {
                    reportGift(lastSentGift);
                    lastSentGift = null;
                }
            }
        });
        imSendLayout = findViewById(R.id.im_send_layout);
        giftCountText = (TextView) findViewById(R.id.tv_gift_count);
        giftCountText.setText("1");
        imSendText = (TextView) findViewById(R.id.btn_im_send);
        giftCountLayout = findViewById(R.id.gift_count_layout);

        PreferenceHelper preferenceHelper = PreferenceHelper.get(this,
                "preference_settings", Context.MODE_PRIVATE);
        // The tip shows at most once per install because the flag is committed at once; the popup
        // itself waits for the first layout pass so the anchor has a real on-screen position.
        if (!preferenceHelper.getBoolean("has_show_send_numbers_gift_tips", false)) {
            giftCountLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing the listener first keeps later layout passes from reopening the
                    // tip; message 1 closes it after 3000 ms.
                    v.removeOnLayoutChangeListener(this);
                    showGiftCountTips(giftCountLayout);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
            });
            preferenceHelper.putBoolean("has_show_send_numbers_gift_tips", true);
            preferenceHelper.commit();
        }

        // Both send buttons stay disabled until a gift is selected, which enables them through
        // selectGift and the page select listener.
        imSendLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        sendButton.setEnabled(false);
        imSendText.setEnabled(false);
        anonymousLayout = (RelativeLayout) findViewById(R.id.rl_anonymous_layout);
        anonymousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous toggle is only for VIP accounts; other users get a toast and
                // nothing changes.
                if (!AccountManager.getInstance().getAccountInfo().isVip()) {
                    ToastUtils.showToast(getString(R.string.str_funtion_vip_use));
                } else {
                    toggleAnonymous();
                }
            }
        });
        anonymousImg = (ImageView) findViewById(R.id.anonymous_img);

        beautyListLayout = findViewById(R.id.ly_send_gift_beauty_list);
        beautyRecyclerView = (RecyclerView) findViewById(R.id.rcv_beauty);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        beautyRecyclerView.setLayoutManager(linearLayoutManager);
        beautyAdapter = new MicroPosAdapter(this);
        // Chat scenes show the recipient list and use the chat-room background; every other scene
        // hides the anonymous option.
        if (scene == SCENE_VOICE_CHAT || scene == SCENE_MULTI_VIDEO_CHAT) {
            beautyListLayout.setVisibility(View.VISIBLE);
            viewPager.setBackgroundColor(getResources().getColor(R.color.chat_room_gift_bg));
            RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.chat_room_gift_bg));
        } else {
            anonymousLayout.setVisibility(View.GONE);
        }
        loadGifts();
        bindListeners();
    }

    // set the list of gifts
    private void loadGifts() {
        // Fetched alongside the gifts so that the anonymous icon matches the server's hide_give
        // value.
        loadUserBasic();
        // Maps scene to gift type: scene 0 or 7 gives type 0, 11 gives 11, 9 gives 9, and any
        // other scene, for example 3, gives type 1.
        int type = 1;
        if (scene == 0 || scene == 7) {
            type = 0;
        } else if (scene == SCENE_MULTI_VIDEO_CHAT) {
            type = 11;
        } else if (scene == SCENE_VOICE_CHAT) {
            type = 9;
        }
        GiftManager.getInstance().loadGiftsByType(type, new GiftManager.GiftListCallback() {
            @Override
            public void onGiftsLoaded(int[] ids) {
                // The callback supplies only ids, which are resolved to beans through GiftManager;
                // a null list leaves the pager empty.
                giftList = GiftManager.getInstance().getGiftsByIds(ids);
                if (giftList != null)
                    setGiftPages(giftList);
            }
        });
        if (scene == SCENE_VOICE_CHAT || scene == SCENE_MULTI_VIDEO_CHAT) {
            showMicroBeans(microPosBeans);
        }
    }

    private void bindListeners() {
        sendButton.setOnClickListener(actionClickListener);
        repeatSendButton.setOnClickListener(actionClickListener);
        chargeText.setOnClickListener(actionClickListener);
        // Only rl_send_gift_layout closes the screen; the listener on bottom_layout makes that
        // view clickable, so taps on it are consumed there and do nothing.
        findViewById(R.id.rl_send_gift_layout).setOnClickListener(finishClickListener);
        findViewById(R.id.bottom_layout).setOnClickListener(finishClickListener);
        giftCountLayout.setOnClickListener(actionClickListener);
        imSendText.setOnClickListener(actionClickListener);
        beautyAdapter.setOnMicroPosClickListener(new MicroPosAdapter.OnMicroPosClickListener() {
            @Override
            public void onMicroPosClick(View view, int pos) {
                // Tapping a micro position retargets all later sends to that user and ends the
                // running combo button before the new recipient is used.
                girlId = String.valueOf(microPosBeans.get(pos).getUid());
                targetNickname = microPosBeans.get(pos).getNickname();
                targetAvatar = microPosBeans.get(pos).getAvatar();
                repeatSendButton.finish();
            }
        });
    }

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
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

    /**
     * One debounced listener serves every action view; the charge link is handled first and skips
     * the balance check below.
     */
    private View.OnClickListener actionClickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_charge:
                    if (scene == SCENE_VOICE_CHAT) {
                        // The voice chat scene opens the charge screen with scene code 202; every
                        // other scene passes its own value.
                        ChargeActivity.startWithScene(VoipSendGiftActivity.this, 202);
                    } else {
                        ChargeActivity.startWithScene(VoipSendGiftActivity.this, scene);
                    }
                    return;
            }

            // Compares the balance with the price of one gift only; since balance is 0 until a
            // balance response arrives, any priced gift is refused before then.
            if (selectedGift != null && balance < selectedGift.getGold()) {
                ToastUtils.showToast(R.string.str_not_sufficient_funds);
                return;
            }

            switch (v.getId()) {
                case R.id.btn_send_gift_give:
                case R.id.btn_im_send:
                    if (balanceLoaded && selectedGift != null &&
                            balance < giftCount * selectedGift.getGold()) {
                        sendSelectedGift();
                    } else {
                        sendSelectedGift();
                    }
                    break;
                case R.id.repeat_send:
                    // Combos stop at 9999, after which the button shows its limit text. A repeat
                    // send also needs enough balance for one more gift and hasSentGift, which is
                    // cleared here and set again only when the previous send succeeds.
                    if (comboCount < 9999) {
                        if (selectedGift != null &&
                                balance >= selectedGift.getGold() && hasSentGift) {
                            hasSentGift = false;
                            sendSelectedGift();
                        }
                    } else {
                        repeatSendButton.showLimitText();
                    }
                    break;
                case R.id.gift_count_layout:
                    showGiftCountPopup(v);
                    break;
                default:
                    break;
            }
        }
    };

    private void sendSelectedGift() {
        if (selectedGift == null)
            return;
        // Scene 7 is sent with source 0, matching how loadGifts maps it to gift type 0.
        int source = scene;
        if (scene == 7) {
            source = 0;
        }
        SendGiftActivity.PendingGift pendingGift = null;
        // Example: gift id 5 sent at t=0 gives comboCount 1 and starts the repeat button at 1; a
        // repeat tap at t=2000 with the button visible gives 2. A different gift, a gap over 3000
        // ms since the last send, or a hidden button restarts at 1, first finishing the old button
        // if a gift had been sent.
        if (sendRepeat && selectedGift.isLianGift()) {
            if (lastGiftId == selectedGift.getId() &&
                    System.currentTimeMillis() - lastSendTime <= 3000 &&
                    repeatSendButton.getVisibility() == View.VISIBLE) {
                comboCount++;
            } else {
                if (lastSentGift != null) {
                    repeatSendButton.finish();
                }
                comboCount = 1;
            }
            lastGiftId = selectedGift.getId();
            lastSendTime = System.currentTimeMillis();
        } else {
            // Sends that are not combos always carry a count of 1.
            comboCount = 1;
        }
        // Chat scenes also pass the recipient nickname and avatar chosen in the micro-position
        // list.
        if (scene == SCENE_VOICE_CHAT || scene == SCENE_MULTI_VIDEO_CHAT) {
            pendingGift = new SendGiftActivity.PendingGift(selectedGift, comboCount,
                    source, giftCountIndex, girlId, relateId, targetNickname, targetAvatar);
        } else {
            pendingGift = new SendGiftActivity.PendingGift(selectedGift, comboCount,
                    source, giftCountIndex, girlId, relateId);
        }
        // Queued first and then drained; if a request is already in flight the new entry waits
        // until that request succeeds or is skipped.
        pendingSends.add(pendingGift);
        processPendingSends();
        // Combo gifts replace the bottom bar with the repeat button, restarted at the current
        // combo count.
        if (sendRepeat && selectedGift.isLianGift()) {
            sendButton.setVisibility(View.GONE);
            imSendLayout.setVisibility(View.GONE);
            repeatSendButton.setVisibility(View.VISIBLE);
            repeatSendButton.start(comboCount);
        }
    }

    private void loadBalance() {
        // The loader is built once and reused; isRequested stops onResume and the delayed reload
        // from issuing a second request while one is outstanding. An error keeps the old balance
        // but still marks it loaded.
        if (balanceLoader == null) {
            balanceLoader = new GoldBalanceRequest(
                    new SecureRequest.ResponseListener<Integer>() {

                        @Override public void onSuccess(Integer result) {
                            balance = result;
                            balanceLoaded = true;
                            balanceText.setText(result.toString());
                        }

                        @Override
                        public void onError(ErrorCollector error) {
                            balanceLoaded = true;
                        }
                    });
        }
        if (!balanceLoader.isRequested()) {
            balanceLoader.put();
        }
    }

    /**
     * First-in first-out queue of sends; processPendingSends removes from the front.
     */
    private List<SendGiftActivity.PendingGift> pendingSends = new ArrayList<SendGiftActivity.PendingGift>();
    private GiftSender giftSender;

    /**
     * Drains the queue one request at a time: an empty queue or an in-flight request returns at
     * once, and the success or skip path calls back in to send the next entry.
     */
    private void processPendingSends() {
        if (pendingSends.size() <= 0)
            return;
        if (giftSender == null) {
            giftSender = new GiftSender(new SecureRequest.ResponseListener<GiftBean>() {
                public void onSuccess(GiftBean result) {
                    onGiftSent(result);
                    processPendingSends();
                }

                public void onError(ErrorCollector error) {
                    showApiError(error);
                    // Codes 3 and 4, and any code not listed, drop every remaining queued send;
                    // codes 1, 2 and 5 drop only the failed entry and move on to the next one.
                    int code = error.getCode();
                    if (code == 3 || code == 4) {
                        clearPendingSends();
                    } else if (code == 2 || code == 5 || code == 1) { // skip
                        processPendingSends();
                    } else {
                        clearPendingSends();
                    }
                }
            });
        }
        if (giftSender.isRequested()) {
            return;
        }
        SendGiftActivity.PendingGift nextGift = pendingSends.remove(0);
        giftSender.setPendingGift(nextGift);
        giftSender.put();
    }

    private void clearPendingSends() {
        pendingSends.clear();

    }

    /**
     * Rebuilds the pager with the first page current and nothing preselected, except scene 11 with
     * the red-envelope flag, which preselects the first cell.
     */
    private void setGiftPages(List<GiftBean> gifts) {
        this.giftList = gifts;
        if (giftPagerAdapter == null) {
            giftPagerAdapter = new GiftPagerAdapter(gifts);
            viewPager.setAdapter(giftPagerAdapter);
        } else {
            giftPagerAdapter.setGifts(gifts);
            viewPager.setAdapter(giftPagerAdapter);
        }
        currentPage = 0;
        pendingPosition = -1;
        if (scene == 11 && isRedEnvelope) {
            pendingPosition = 0;
        }
        // With zero pages getCount() - 1 is -1, so currentPage becomes -1 rather than 0.
        currentPage = Math.min(currentPage, giftPagerAdapter.getCount() - 1);
        indicator.setViewPager(viewPager);
        indicator.setSnap(true);
        indicator.setCurrentItem(currentPage);
    }

    /**
     * Splits the gift list into pages of eight, each shown as a LineGridView backed by a
     * GiftGridAdapter cached by page position.
     */
    public class GiftPagerAdapter extends CustomBasePagerAdapter {

        private List<GiftBean> gifts;
        private int pageCount = 0;
        private SparseArray<GiftGridAdapter> gridAdapters;
        /**
         * Keeps one selection across pages: when a page reports a tap, every other cached page
         * adapter clears its selected position, and both send buttons are enabled.
         */
        private OnGiftSelectListener selectListener = new OnGiftSelectListener() {

            @Override
            public void onSelected(GiftGridAdapter adapter) {
                if (gridAdapters != null) {
                    int count = gridAdapters.size();
                    for (int i = 0; i < count; i++) {
                        GiftGridAdapter gridAdapter = gridAdapters.valueAt(i);
                        if (gridAdapter != adapter) {
                            gridAdapter.clearSelection();
                        }
                    }
                }
                sendButton.setEnabled(true);
                imSendText.setEnabled(true);
            }
        };

        public GiftPagerAdapter(List<GiftBean> gifts) {
            this.gifts = gifts;
            updatePageCount();
            gridAdapters = new SparseArray<GiftGridAdapter>();
        }

        /**
         * Rounds up to whole pages of eight: 16 gifts give 2 pages, 17 give 3, and an empty list
         * gives 0.
         */
        private void updatePageCount() {
            if (gifts == null) {
                pageCount = 0;
            }
            final int gid_count = gifts.size();
            if (gid_count % 8 == 0) {
                pageCount = gid_count / 8;
            } else {
                pageCount = gid_count / 8 + 1;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        public void setGifts(List<GiftBean> gifts) {
            this.gifts = gifts;
            updatePageCount();
            // Cached page adapters stay in gridAdapters and pick up their new slices through
            // updateData the next time getView runs for their page.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View contentView,
                                                   ViewGroup container) {
            if (gifts == null)
                return null;
            // Slice for one page: with 17 gifts, page 2 covers subList(16, 17), a single gift.
            final int end = Math.min((position + 1) * 8, gifts.size());
            List<GiftBean> subList = gifts.subList(position * 8, end);
             LineGridView gridView = null;
            // A recycled contentView is reused as the grid; otherwise a new one is inflated.
            if(contentView==null){
                LayoutInflater inflater = LayoutInflater
                        .from(getBaseContext());
                 gridView = (LineGridView) inflater.inflate(
                        R.layout.layout_gift_gridview, container, false);
            }else{
                gridView = (LineGridView) contentView;
            }

            GiftGridAdapter adapter = gridAdapters.get(position);
            // On a page's first build, pendingPosition is clamped to the slice size minus one (0
            // on an empty slice becomes -1) and applied only if this page is the current one; the
            // clamped value stays in the field.
            if (adapter == null) {
                adapter = new GiftGridAdapter(getBaseContext());
                adapter.setData(subList);

                int realSize = subList == null ? 0 : subList.size();
                pendingPosition = Math.min(pendingPosition, realSize - 1);
                if (position == currentPage) {
                    adapter.setSelectedPosition(pendingPosition);
                }
                gridAdapters.put(position, adapter);
            } else {
                adapter.updateData(subList);
            }
            adapter.bindPage(position);
            adapter.setSelectListener(selectListener);
            gridView.setAdapter(adapter);
            // The right border is drawn on every page but the last, and the bottom border only
            // when the page holds four gifts or fewer.
            gridView.setDrawRightBorder(position != getCount() - 1);
            gridView.setDrawBottomBorder(adapter.getCount() <= 4);
            gridView.setOnItemClickListener(adapter);
            return gridView;
        }
    }

    public interface OnGiftSelectListener {
        void onSelected(GiftGridAdapter adapter);
    }

    /**
     * One page's grid: the selected cell index lives in selectedPosition, while the chosen gift
     * and its view go into the activity's shared fields.
     */
    public class GiftGridAdapter extends BaseCellAdapter<GiftBean> implements
            AdapterView.OnItemClickListener {
        private int selectedPosition = -1;
        private OnGiftSelectListener listener;

        public GiftGridAdapter(Context context) {
            super(context);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            // Tapping a different cell from the checked one cancels the combo timer and, unless
            // scene is 1, brings back the normal send bar; tapping the checked cell again leaves
            // the combo running.
            if (selectedGiftView != view) {
                repeatSendButton.cancelTimer();
                if (scene != 1) {
                    imSendLayout.setVisibility(View.VISIBLE);
                    repeatSendButton.setVisibility(View.GONE);
                }
            }
            selectGift((DetailGiftCellItemView) view, (GiftBean) getItem(position));
            if (listener != null) {
                listener.onSelected(this);
            }
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public void clearSelection() {
            selectedPosition = -1;
        }

        public void setSelectListener(OnGiftSelectListener listener) {
            this.listener = listener;
        }

        @Override
        protected View createView(Context context, int type, ViewGroup parent) {
            DetailGiftCellItemView cellItemView = new DetailGiftCellItemView(context);

            if (scene == SCENE_VOICE_CHAT || scene == SCENE_MULTI_VIDEO_CHAT) {
                RelativeLayout giftLayout = (RelativeLayout) cellItemView.findViewById(R.id.ll_gift_view);
                giftLayout.setBackgroundColor(getResources().getColor(R.color.chat_room_gift_bg));
            }
            return cellItemView;
        }

        @Override
        protected void bindView(View view, int index, GiftBean gift) {
            DetailGiftCellItemView giftView = (DetailGiftCellItemView) view;
            // Clamps the selected index to this page's size, then selects the gift at that index
            // programmatically only when its type is 7; other gifts are selected only by a tap.
            selectedPosition = Math.min(selectedPosition, getCount() - 1);
            giftView.bindData(gift, sendRepeat);
            if (selectedPosition == index) {
                if (gift.getType() == 7) {
                    selectGift((DetailGiftCellItemView) view, (GiftBean) getItem(index));
                }
            }
        }

        private void selectGift(DetailGiftCellItemView view, GiftBean gift) {
            // Compares by identity, so picking the same gift object again does nothing; otherwise
            // the previously checked cell, possibly on another page, is unchecked. Only sendButton
            // is enabled here, and imSendText is enabled by the page listener.
            if (selectedGift != gift) {
                if (selectedGiftView != null) {
                    selectedGiftView.setChecked(false);
                }
                selectedGiftView = view;
                selectedGiftView.setChecked(true);
                selectedGift = gift;
                sendButton.setEnabled(true);
            }
        }

        public void bindPage(int index) {
        }
    }

    public static void start(Context context, String girlId, int scene, int relateId, boolean sendRepeat) {
        Intent intent = new Intent(context, VoipSendGiftActivity.class);
        intent.putExtra("girlId", girlId);
        intent.putExtra("scene", scene);
        intent.putExtra("relateid", relateId);
        intent.putExtra("send_repeat", sendRepeat);
        // FLAG_ACTIVITY_NEW_TASK lets callers start the picker from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean isRedEnvelope = false;
    private UserBasicBean userBasic;
    private RelativeLayout anonymousLayout;
    private ImageView anonymousImg;

    private List<MicroPosBean> microPosBeans;
    private MicroPosAdapter beautyAdapter;
    private RecyclerView beautyRecyclerView;
    private View beautyListLayout;
    private String targetNickname;
    private String targetAvatar;

    private void loadUserBasic() {
        // hide_give 0 shows the unchecked icon and any other value the checked one; a failed
        // request hides the anonymous option.
        UserBasicRequest request = new UserBasicRequest(new SecureRequest.ResponseListener<UserBasicBean>() {
            @Override
            public void onSuccess(UserBasicBean result) {
                if (result != null) {
                    userBasic = result;
                    if (userBasic.getHide_give() == 0) {
                        anonymousImg.setImageResource(R.drawable.anonymous_unchecked);
                    } else {
                        anonymousImg.setImageResource(R.drawable.anonymous_checked);
                    }
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                anonymousLayout.setVisibility(View.GONE);
            }
        });
        request.post();
    }

    /**
     * Flips hide_give only when it is loaded and is exactly 0 or 1; otherwise no request is made.
     * Success stores the new value and redraws the icon, and an error reloads the server's value
     * so that the icon stays in sync with it.
     */
    private void toggleAnonymous() {
        final int hideGive;
        if (userBasic != null && userBasic.getHide_give() == 0) {
            hideGive = 1;
        } else if (userBasic != null && userBasic.getHide_give() == 1) {
            hideGive = 0;
        } else {
            return;
        }
        UpdateUserRequest request = new UpdateUserRequest(ApiUrls.apiUrl("updateuser"), "hide_give", "" + hideGive, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                userBasic.setHide_give(hideGive);
                if (hideGive == 0) {
                    anonymousImg.setImageResource(R.drawable.anonymous_unchecked);
                } else {
                    anonymousImg.setImageResource(R.drawable.anonymous_checked);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                loadUserBasic();
            }
        });
        request.put();
    }

    /**
     * Shows the recipient strip and binds the micro-position adapter to the list from the intent.
     */
    private void showMicroBeans(List<MicroPosBean> beansList) {
        beautyListLayout.setVisibility(View.VISIBLE);
        beautyRecyclerView.setAdapter(beautyAdapter);
        beautyAdapter.setData(beansList);
    }

    private static final int SCENE_VOICE_CHAT = 9;
    private static final int SCENE_MULTI_VIDEO_CHAT = 11;

    /**
     * Always opens in the voice chat scene. The list is cast to Serializable, so a list type that
     * does not implement it throws ClassCastException, and onCreate reads it back as an ArrayList.
     */
    public static void startWithMicroBeans(Context context, String girlId, int relateId, boolean sendRepeat, List<MicroPosBean> beautyList, boolean isRedEnvelope) {
        Intent intent = new Intent(context, VoipSendGiftActivity.class);
        intent.putExtra("girlId", girlId);
        intent.putExtra("scene", SCENE_VOICE_CHAT);
        intent.putExtra("relateid", relateId);
        intent.putExtra("send_repeat", sendRepeat);
        intent.putExtra("micro_beans", (Serializable) beautyList);
        intent.putExtra("red_envelope", isRedEnvelope);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Chat scenes report through ChatRoomManager; every other scene notifies the call peer named
     * by girlId.
     */
    private void reportGift(GiftBean gift) {
        if (scene == SCENE_VOICE_CHAT || scene == SCENE_MULTI_VIDEO_CHAT) {
            ChatRoomManager.getInstance().onGiftSent(gift);
        } else {
            VoipGiftNotifier.notifyGift(girlId, gift);
        }
    }

    /**
     * Stamps the gift with the current comboCount before it is reported or posted on the event
     * bus.
     */
    private void onGiftSent(GiftBean gift) {
        hasSentGift = true;
        lastSentGift = gift;
        gift.setCount(comboCount);
        // Repeat mode shows no success toast, since the combo button already shows each send.
        if (!sendRepeat) {
            ToastUtils.showToast(R.string.send_gift_success);
        }
        // In repeat mode outside the chat scenes, a combo gift is not reported on each send. The timer-finish
        // listener reports it once, using the count set above, so one report covers the whole
        // combo.
        if (!sendRepeat || !gift.isLianGift() || scene == SCENE_VOICE_CHAT || scene == SCENE_MULTI_VIDEO_CHAT) {
            reportGift(gift);
        }
        sfApplication.getEventBus().post(gift);
        // Example: with balance 500, a 30-gold gift shows 470 at once, before the reload brings
        // the server's figure.
        balance -= gift.getGold();
        balanceText.setText(Integer.toString(balance));
        // Clearing pending reload messages first means rapid sends schedule one balance reload, not one
        // per send.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 100);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance refreshes after the charge screen
        // closes; the first call also supplies the initial balance.
        loadBalance();
    }

    /**
     * Empty messages, "nologin" and the insufficient-funds message are shown to no one; any other
     * message becomes an error toast.
     */
    private void showApiError(ErrorCollector error) {
        String msg = error.getMessage();
        if (TextUtils.isEmpty(msg)) {
            return;
        } else {
            if (!msg.equals("nologin") && !msg.equals(StringConstants.insufficientFundsMessage)) {
                ToastUtils.showErrorToast(msg);
            }
        }
    }



    private void showGiftCountPopup(View anchor) {
        if (isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(
                R.layout.popup_listview_bottom, null);
        int width = getResources().getDimensionPixelSize(R.dimen.gift_count_dialog_width);
        int height = getResources().getDimensionPixelSize(R.dimen.gift_count_dialog_height);
        final PopupWindow window = PopupUtils.createPopupWindow(view,
                width, height);
        final ListView listView = (ListView) view;
        final GiftCountAdapter adapter = new GiftCountAdapter(this);
        listView.setAdapter(adapter);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centres the popup above the anchor with an 8 dp gap. Example: an anchor at x=300 that is
        // 100 px wide, with a 200 px popup, gives x = 300 - (200 - 100) / 2 = 250, and y is the
        // anchor's top minus the popup height minus 8 dp.
        int x = location[0] - (width - anchor.getWidth()) / 2;
        int y = location[1] - height - DensityUtils.dpToPx(8.0F);
        window.showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                GiftCountAdapter.GiftCountItem item = (GiftCountAdapter.GiftCountItem) adapter.getItem(i);
                giftCount = item.count;
                giftCountText.setText(Integer.toString(giftCount));
                // Counts rows from the bottom: with 5 rows, tapping row 0 gives index 4 and
                // tapping the last row gives 0.
                giftCountIndex = adapter.getCount() - i - 1;
                window.dismiss();
            }
        });
    }

    private void showGiftCountTips(View anchor) {
        if (isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(
                R.layout.send_numbers_gift_tips, null);
        // Width is measured unconstrained and height is exactly 42 dp, so the popup is as wide as
        // its content needs.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(42.0F), View.MeasureSpec.EXACTLY));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        PopupWindow window = PopupUtils.createPopupWindow(view,
                width, height);
        // Kept in countPopup so that message 1 and onDestroy can dismiss it.
        countPopup = window;

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] - (width - anchor.getWidth()) / 2;
        int y = location[1] - height - DensityUtils.dpToPx(8.0F);
        window.showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
    }

}
