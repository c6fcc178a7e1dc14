/*
 * Shows the profile screen for one user, whose id arrives in the "girl_detail_id" intent extra.
 * initView binds the views and callbacks, then loadData sends a profile request and a
 * top-contributor request. The profile callback stores the bean in the GirlDetailCache singleton,
 * binds the text fields and starts paging the video/photo list; each page is appended to the cache
 * until last_page is passed, and then the head banner is filled. Most callbacks re-read girlDetail
 * from that shared cache. Event-bus handlers reload data or update follow and blacklist state, and
 * scrolling fades the action bar in over the banner's height.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.DataCacheManager;
import com.zenvidor.hongyan.android.common.AppRestarter;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.component.CustomBasePagerAdapter;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.BuyPlaceholder;
import com.zenvidor.hongyan.android.function.buy.BuySuccessDialogHelper;
import com.zenvidor.hongyan.android.function.buy.PaymentHandler;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.common.AlertDialog2;
import com.zenvidor.hongyan.android.function.common.ImageDetailActivity;
import com.zenvidor.hongyan.android.function.detail.bean.DetailEvent;
import com.zenvidor.hongyan.android.function.detail.bean.GirlDetailBean;
import com.zenvidor.hongyan.android.function.detail.bean.HeadVideoUrlBean;
import com.zenvidor.hongyan.android.function.detail.bean.HoneyTopBean;
import com.zenvidor.hongyan.android.function.detail.bean.HoneyUserBean;
import com.zenvidor.hongyan.android.function.detail.request.AttentionRequest;
import com.zenvidor.hongyan.android.function.detail.data.GirlDetailCache;
import com.zenvidor.hongyan.android.function.detail.request.GirlDetailRequest;
import com.zenvidor.hongyan.android.function.detail.data.GirlVideoPageRequest;
import com.zenvidor.hongyan.android.function.detail.data.HoneyTopRequest;
import com.zenvidor.hongyan.android.function.detail.fullscreen.FullscreenActivity;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.function.honey.HoneyActivity;
import com.zenvidor.hongyan.android.function.honey.HoneyListActivity;
import com.zenvidor.hongyan.android.function.message.bean.AttentionEvent;
import com.zenvidor.hongyan.android.function.message.view.CallTypeDialog;
import com.zenvidor.hongyan.android.function.message.view.MoreMenuPopup;
import com.zenvidor.hongyan.android.function.message.view.ShutUpDialog;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;
import com.zenvidor.hongyan.android.function.voip.ChatScene;
import com.zenvidor.hongyan.android.pluginupdate.PluginUpdateManager;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoadHelper;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.ActionDialog;
import com.zenvidor.hongyan.android.view.HeaderView;
import com.zenvidor.hongyan.android.view.InterceptedViewPager;
import com.zenvidor.hongyan.android.view.LockableScrollView;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 美女详情
 */
public class GirlDetailActivity extends SystemBarTintActivity implements
        LockableScrollView.ScrollViewListener {

    /**
     * Tag backgrounds chosen by tag index. The appraisal loop stops after index 2 and the topic
     * loop after index 3, so indexes never pass the four entries.
     */
    private static final int[] LABEL_TAG_BACKGROUNDS = new int[]{
            R.drawable.bg_label_tag_first,
            R.drawable.bg_label_tag_sec,
            R.drawable.bg_label_tag_third,
            R.drawable.bg_label_tag_fourth};

    /**
     * Crowns for the first three contributor rows. bindHoneyTop hides the crown for rows at index
     * 3 and above.
     */
    private static final int[] CROWN_ICONS = new int[]{
            R.drawable.crown1_icon,
            R.drawable.crown2_icon,
            R.drawable.crown3_icon,};

    /**
     * Index 0 is shown while the user is not followed and index 1 once followed; bindGirlInfo and
     * toggleAttention use the same mapping.
     */
    private static final int[] FOLLOW_ICONS = new int[]{
            R.drawable.ic_detail_follow,
            R.drawable.ic_detail_followed};

    /**
     * Page size sent with every video-list page request. The field is static but not final, so it
     * is shared by all instances.
     */
    private static int PAGE_SIZE = 16;

    private RelativeLayout rootLayout;

    /**
     * Static, so it is shared by every instance of this screen. bindGirlInfo sets it from the
     * loaded profile, and the more-menu popup and the nickname view read it.
     */
    public static String currentNickname;

    /**
     * True when the shown user is in the viewer's blacklist. It is set from the profile, from the
     * MoreMenuPopup block/unblock callbacks and from DetailEvent type 12, and the popup receives
     * its negation.
     */
    private boolean isOthersBlacklisted = false;

    private MoreMenuPopup moreMenu;

    private SimpleActionBar actionBar;

    private ImageView headerImage;

    private TextView signatureText, uidText;

    private ShutUpDialog dialog;

    private FrameLayout storyFrame;

    private LinearLayout imTalkLayout;

    private LinearLayout watchLayout;

    private Context context;

    private TextView voicePriceText, videoPriceText, messagePriceText;

    private TextView vipVoicePriceText, vipVideoPriceText, vipMessagePriceText;

    private LinearLayout relationLayout;

    private View honeyEntry;

    private View noNetworkLayout, loadingView;

    private RelativeLayout refreshLayout;

    private LinearLayout topicLayout;

    private LinearLayout appraisalLayout;

    private TextView watchText, pickRateText, nicknameText, heightText, jobText, zodiacText;

    private TextView idText, ageText, attendText;

    private LinearLayout attendLayout;

    private ImageView attendedIcon;

    private TextView topicText, appraisalText;

    private HeadBannerAdapter bannerAdapter;

    private TextView honeyTitleText, honeyCountText;

    private View bottomModule;

    private LockableScrollView scrollView;

    /**
     * Height of the banner pager, measured on each global layout pass. onScrollChanged uses it as
     * the scroll distance over which the bar becomes opaque.
     */
    private int headerHeight;

    private LinearLayout chatPriceLayout, chatPriceLayout1;

    private CallTypeDialog messagePopup;

    private InterceptedViewPager bannerPager;

    private FrameLayout callFrame;

    /**
     * Follower count from the profile, moved up or down by one on each AttentionEvent.
     */
    private int attentionCount;

    /**
     * The shown user's id from the intent extra. It is passed to every request, and it is parsed
     * to an int only when building the call bean.
     */
    private String girlId;

    /**
     * Number of the next video page to request. It starts at 1, is incremented right after each
     * page post, and is reset to 1 whenever the list is reloaded.
     */
    private int page = 1;

    /**
     * The shared GirlDetailCache instance. finish clears it so the next detail screen starts
     * empty.
     */
    private GirlDetailCache detailCache;

    /**
     * This screen's copy of the cached detail bean. It is null until the profile arrives, so the
     * click handlers check it before acting on profile data.
     */
    private GirlDetailBean girlDetail;

    /**
     * Called from onCreate and again from onNewIntent after setContentView, so every view field is
     * rebound to the freshly inflated layout each time.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        messagePopup = new CallTypeDialog(this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_beauty_detail_layout);
        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle("");

        // mutate gives this bar its own drawable state, so the alpha change does not reach other
        // views that share the same resource drawable.
        actionBar.getBackground().mutate().setAlpha(0);
        actionBar.setBackIcon(getResources().getDrawable(R.drawable.ic_back_white));
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GirlDetailActivity.this.finish();
            }
        });

        // Adds the "more" icon; its taps are handled by moreMenuClickListener.
        actionBar.addMenuItem(R.drawable.ic_chat_room_more, R.id.menu_more);
        actionBar.setOnMenuItemClickListener(moreMenuClickListener);
        actionBar.setBackgroundColor(getResources().getColor(R.color.transparent_all_percent));

        uidText = (TextView) findViewById(R.id.tv_uid);
        heightText = (TextView) findViewById(R.id.tv_height);
        zodiacText = (TextView) findViewById(R.id.tv_xingzuo);
        jobText = (TextView) findViewById(R.id.tv_job);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        honeyEntry = findViewById(R.id.ly_gongxianbang);
        honeyTitleText = (TextView) findViewById(R.id.tv_gongxian_title);
        honeyCountText = (TextView) findViewById(R.id.tv_detail_relation_user_count);
        storyFrame = (FrameLayout) findViewById(R.id.fl_my_story);
        bottomModule = findViewById(R.id.layout_module_bottom);
        imTalkLayout = (LinearLayout) findViewById(R.id.ll_im_talk);
        watchLayout = (LinearLayout) findViewById(R.id.ll_watch);
        noNetworkLayout = findViewById(R.id.ll_no_network_layout);
        refreshLayout = (RelativeLayout) findViewById(R.id.rl_no_network_refresh);
        loadingView = findViewById(R.id.loadding);
        scrollView = (LockableScrollView) findViewById(R.id.mScrollView);
        idText = (TextView) findViewById(R.id.tv_id);
        ageText = (TextView) findViewById(R.id.tv_age);
        attendText = (TextView) findViewById(R.id.tv_attend);
        attendLayout = (LinearLayout) findViewById(R.id.ll_attend);
        attendedIcon = (ImageView) findViewById(R.id.iv_attended);
        watchText = (TextView) findViewById(R.id.tv_watch);
        pickRateText = (TextView) findViewById(R.id.tv_pick_rate);
        appraisalLayout = (LinearLayout) findViewById(R.id.person_appraisal_ll);
        topicLayout = (LinearLayout) findViewById(R.id.topic_ll);
        appraisalText = (TextView) findViewById(R.id.person_appraisal_tv);
        topicText = (TextView) findViewById(R.id.topic_tv);
        bannerPager = (InterceptedViewPager) findViewById(R.id.vp_head_banner);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        relationLayout = (LinearLayout) findViewById(R.id.ll_relation);
        videoPriceText = (TextView) findViewById(R.id.tv_video_price);
        voicePriceText = (TextView) findViewById(R.id.tv_voice_price);
        messagePriceText = (TextView) findViewById(R.id.tv_message_price);
        vipVideoPriceText = (TextView) findViewById(R.id.tv_vip_video_price);
        vipVoicePriceText = (TextView) findViewById(R.id.tv_vip_voice_price);
        vipMessagePriceText = (TextView) findViewById(R.id.tv_vip_message_price);

        callFrame = (FrameLayout) findViewById(R.id.flCall);
        chatPriceLayout = (LinearLayout) findViewById(R.id.llChatPrice);
        chatPriceLayout1 = (LinearLayout) findViewById(R.id.llChatPrice1);

        // Each banner item is a square 90 dp wide, converted to pixels, with a 10 dp gap between
        // pages.
        bannerAdapter = new HeadBannerAdapter(DensityUtils.dpToPx(90.0F));
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setPageMargin(DensityUtils.dpToPx(10.0F));
        // Gate that stops non-VIP users from swiping deep into the banner and shows a purchase
        // prompt instead.
        bannerPager.setDelegate(new InterceptedViewPager.InterceptDelegate() {
            // X position of the last ACTION_DOWN; MOVE events compare against it to detect a
            // leftward drag.
            private float lastDownX;

            // The purchase prompt last created. While it is still showing, later MOVE events do
            // not create another one.
            private Dialog activeDialog;

            @Override
            public int shouldIntercept(MotionEvent event) {
                // Stays 0 unless a gated leftward drag is detected, in which case it becomes 1.
                int ret = 0;

                // The gate applies only to non-VIP accounts with more than three banner items,
                // once currentPosition reaches leading offset + 2. For example, with a photo
                // leading (offset 1) gating starts at position 3, and without one at position 2.
                // currentPosition is the last position bound by getView, which is not necessarily
                // the page in the centre.
                int position = bannerAdapter.getCurrentPosition();

                //vip不会拦截
                if (!AccountManager.getInstance().getAccountInfo().isVip() && bannerAdapter.getCount() > 3 && position >= bannerAdapter.getLeadingOffset() + 2) {
                    // Only DOWN and MOVE are handled; other actions leave ret at 0.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            lastDownX = event.getX();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            float curX = event.getX();
                            float distance = 10f;

                            // A drag to the right, back toward earlier items, is never gated.
                            if (curX - lastDownX > 0) {
                                //向右滑
                                break;
                            }
                            // Example: down at x=300 and a move to x=285 gives d=15, which is more
                            // than the 10 px threshold, so the event is intercepted and the prompt
                            // opens.
                            float d = lastDownX - event.getX();
                            if (d > distance) {
                                ret = 1;
                                if (activeDialog == null || !activeDialog.isShowing()) {
                                    // Paging stays disabled while the prompt is up; confirm,
                                    // cancel and dismiss each re-enable it.
                                    bannerPager.setPageEnable(false);
                                    ActionDialog dialog = ActionDialog.create(GirlDetailActivity.this, new ActionDialog.ActionDialogListener() {
                                        @Override
                                        public void onConfirm(ActionDialog dialog, View view) {
                                            // Opens the purchase screen with 0 and 31. The
                                            // BuyPlaceholder handler below checks for the same 31
                                            // in PaymentHandler.payMonths.
                                            PurchaseActivity.start(context, 0, 31);
                                            bannerPager.setPageEnable(true);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onCancel(ActionDialog dialog, View view) {
                                            dialog.dismiss();
                                            bannerPager.setPageEnable(true);
                                        }

                                        @Override
                                        public void onDismiss(ActionDialog dialog, View view) {
                                            bannerPager.setPageEnable(true);
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.setTitle(getString(R.string.str_vip_watch_pics));
                                    dialog.setMessage(getString(R.string.str_vip_watch_pics_tips));
                                    dialog.showDialog();
                                    // Kept so that further MOVE events during this gesture see a
                                    // showing dialog and do not stack another one.
                                    activeDialog = dialog;
                                }
                            }
                            break;
                        }
                    }
                }
                return ret;
            }

            // Returns 0 here. setItems replaces the whole delegate with one returning 1 when the
            // banner holds fewer than four items.
            @Override
            public int shouldBlock(MotionEvent event) {
                return 0;
            }
        });
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // When isShenhePassed is true, the price rows, call frame, banner and uid are hidden;
        // otherwise they are shown.
        if (AccountManager.getInstance().isShenhePassed()) {
            chatPriceLayout.setVisibility(View.GONE);
            chatPriceLayout1.setVisibility(View.GONE);
            callFrame.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
            uidText.setVisibility(View.GONE);
        } else {
            bannerPager.setVisibility(View.VISIBLE);
            chatPriceLayout.setVisibility(View.VISIBLE);
            chatPriceLayout1.setVisibility(View.VISIBLE);
            callFrame.setVisibility(View.VISIBLE);
            uidText.setVisibility(View.VISIBLE);
        }

        // The callbacks must exist before loadData runs, because each request receives the
        // callback field's value at construction.
        setupScrollListener();

        bindClickListeners();

        initRequestCallbacks();

        // Without a network, the retry layout is shown instead; tapping rl_no_network_refresh
        // calls loadData later.
        if (NetworkUtils2.isNetworkAvailable(

                getApplicationContext())) {
            loadData();
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Assigned only when getShenheStatus() is 0. In other cases it keeps whatever value it had,
     * initially null, and is still passed to the page requests.
     */
    private SecureRequest.ResponseListener<JSONObject> videoCallback;

    private SecureRequest.ResponseListener<JSONObject> honeyCallback;

    private SecureRequest.ResponseListener<GirlBean> girlCallback;

    /**
     * Sends the profile and contributor requests one after the other. The video paging starts
     * later, from the profile callback.
     */
    private void loadData() {
        new GirlDetailRequest(girlId, girlCallback).put();
        new HoneyTopRequest(girlId, honeyCallback).put();
    }

    /**
     * 绑定女生的资料信息
     */
    private void bindGirlInfo() {
        // Copies profile fields into the views and does nothing until girlDetail holds a bean.
        // Optional fields hide their view when they are empty or not positive. It runs again after
        // a gift-event reload, so the tag containers are cleared before they are refilled.
        if (girlDetail != null && girlDetail.getmGirlBean() != null) {

            currentNickname = girlDetail.getmGirlBean().getNickname();
            nicknameText.setText(currentNickname);

            //职业
            if (!TextUtils.isEmpty(girlDetail.getmGirlBean().getJob())) {
                jobText.setText(girlDetail.getmGirlBean().getJob());
                jobText.setVisibility(View.VISIBLE);
            } else {
                jobText.setVisibility(View.GONE);
            }

            if (girlDetail.getmGirlBean().getHeight() > 0) {
                // For example, a height of 165 displays as "165 cm"; zero or a negative value
                // hides the view instead.
                heightText.setText(String.format("%d cm", girlDetail.getmGirlBean().getHeight()));
                heightText.setVisibility(View.VISIBLE);
            } else {
                heightText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(girlDetail.getmGirlBean().getZodiac_sign())) {
                zodiacText.setText(girlDetail.getmGirlBean().getZodiac_sign());
                zodiacText.setVisibility(View.VISIBLE);
            } else {
                zodiacText.setVisibility(View.GONE);
            }

            //头像
            ImageLoadHelper.getInstance().displayImage(girlDetail.getmGirlBean().getBeauty_header(), headerImage);
            //个性签名
            if (girlDetail.getmGirlBean().getText_introduction() != null && !girlDetail.getmGirlBean().getText_introduction().equals("")) {
                // An introduction that is null or equal to "" falls back to the no-introduction
                // string.
                signatureText.setText("" + girlDetail.getmGirlBean().getText_introduction());
            } else {
                signatureText.setText(getString(R.string.no_self_introduction));
            }

            // A value of 1 means blacklisted; any other value means not.
            isOthersBlacklisted = girlDetail.getmGirlBean().getIs_others_in_myblacklist() == 1;

            // The follow flag is 1 when already followed; any other value shows the follow action.
            attentionCount = girlDetail.getmGirlBean().getAttention_num();
            //是否已关注用户
            if (girlDetail.getmGirlBean().getAttention() == 1) {
                attendText.setText(R.string.str_add_attented);
                attendedIcon.setImageResource(FOLLOW_ICONS[1]);
            } else {
                attendedIcon.setImageResource(FOLLOW_ICONS[0]);
                attendText.setText(R.string.str_add_attention);
            }

            bindIdAndAge();

            String pickRateValue = girlDetail.getmGirlBean().getCall_probability();

            pickRateText.setText(pickRateValue);

            // VIP prices are made visible only when non-empty. An empty value leaves the view at
            // whatever visibility the layout gave it.
            String messagePrice = girlDetail.getmGirlBean().getPrice_info().getNew_text_gold_vip();

            if (!TextUtils.isEmpty(messagePrice)) {
                vipMessagePriceText.setVisibility(View.VISIBLE);
                vipMessagePriceText.setText(messagePrice);
            }

            String voicePrice = girlDetail.getmGirlBean().getPrice_info().getNew_voice_gold_vip();

            if (!TextUtils.isEmpty(voicePrice)) {
                vipVoicePriceText.setVisibility(View.VISIBLE);
                vipVoicePriceText.setText(voicePrice);
            }

            String videoPrice = girlDetail.getmGirlBean().getPrice_info().getNew_video_gold_vip();

            if (!TextUtils.isEmpty(videoPrice)) {
                vipVideoPriceText.setVisibility(View.VISIBLE);
                vipVideoPriceText.setText(videoPrice);
            }

            messagePriceText.setText(girlDetail.getmGirlBean().getPrice_info().getNew_text_gold());
            voicePriceText.setText(girlDetail.getmGirlBean().getPrice_info().getNew_voice_gold());
            videoPriceText.setText(girlDetail.getmGirlBean().getPrice_info().getNew_video_gold());
            // Shows at most three appraisal tags. For example, five labels give tags for indexes 0
            // to 2 with the first three backgrounds, and the loop breaks after i == 2.
            if (girlDetail.getmGirlBean().getSpecial_label() != null && girlDetail.getmGirlBean().getSpecial_label().size() > 0) {
                appraisalLayout.removeAllViews();
                for (int i = 0; i < girlDetail.getmGirlBean().getSpecial_label().size(); ++i) {
                    String label = girlDetail.getmGirlBean().getSpecial_label().get(i);
                    TextView cpt = (TextView) LayoutInflater.from(this).inflate(R.layout.label_tag_tv, appraisalLayout, false);
                    cpt.setBackgroundResource(LABEL_TAG_BACKGROUNDS[i]);
                    cpt.setText(label);
                    appraisalLayout.addView(cpt);
                    if (i == 2) {
                        break;
                    }
                }
            } else {
                // With no appraisal labels only the title is hidden; the tag container keeps its
                // visibility.
                appraisalText.setVisibility(View.GONE);
            }

            // Shows at most four topic tags, indexes 0 to 3, which match the four backgrounds
            // exactly.
            if (girlDetail.getmGirlBean().getTalk_label() != null && girlDetail.getmGirlBean().getTalk_label().size() > 0) {
                topicLayout.removeAllViews();
                for (int i = 0; i < girlDetail.getmGirlBean().getTalk_label().size(); ++i) {
                    String label = girlDetail.getmGirlBean().getTalk_label().get(i);
                    TextView cpt = (TextView) LayoutInflater.from(this).inflate(R.layout.label_tag_tv, topicLayout, false);
                    cpt.setBackgroundResource(LABEL_TAG_BACKGROUNDS[i]);
                    cpt.setText(label);
                    topicLayout.addView(cpt);
                    if (i == 3) {
                        break;
                    }
                }
            } else {
                topicLayout.setVisibility(View.GONE);
                topicText.setVisibility(View.GONE);
            }

            // The whole story block is hidden only when both the topic and appraisal titles ended
            // up hidden.
            if (topicText.getVisibility() == View.GONE && appraisalText.getVisibility() == View.GONE) {
                storyFrame.setVisibility(View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        // Every tap on these views goes through viewClickListener, which dispatches on the view
        // id.
        honeyEntry.setOnClickListener(viewClickListener);
        imTalkLayout.setOnClickListener(viewClickListener);
        watchLayout.setOnClickListener(viewClickListener);
        refreshLayout.setOnClickListener(viewClickListener);
        headerImage.setOnClickListener(viewClickListener);
        attendText.setOnClickListener(viewClickListener);
        attendLayout.setOnClickListener(viewClickListener);
    }

    private void setupScrollListener() {
        // The global layout callback fires on every layout pass, so headerHeight is re-measured
        // each time. Scroll fading only starts after the first layout, because the listener is
        // registered there.
        bannerPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = bannerPager.getHeight();
                scrollView.setScrollViewListener(GirlDetailActivity.this);
            }
        });
    }


    /**
     * The menu opens only when the network is available, the retry layout is hidden and the
     * profile has loaded. Otherwise the tap is ignored.
     */
    private View.OnClickListener moreMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!NetworkUtils2.isNetworkAvailable(
                    getApplicationContext()))

            {
                return;
            }

            if (noNetworkLayout.getVisibility() == View.GONE)

            {
                if (girlDetail == null) {
                    return;
                } else {
                    // The final argument is the negation of isOthersBlacklisted. The listener
                    // below keeps the flag in step with what the user does in the popup.
                    moreMenu = new MoreMenuPopup(GirlDetailActivity.this, girlId, currentNickname, rootLayout, false, !isOthersBlacklisted);
                    moreMenu.setListener(new MoreMenuPopup.BlacklistListener() {
                        @Override
                        public void onUnblock() {
                            isOthersBlacklisted = false;
                        }

                        @Override
                        public void onBlock() {
                            isOthersBlacklisted = true;
                        }
                    });
                    moreMenu.show3(GirlDetailActivity.this, rootLayout);
                }
            }
        }

    };

    /**
     * Profile actions run only once girlDetail and its bean are loaded. The retry action in the
     * second switch runs regardless, because it must work before any data arrives.
     */
    private DebouncedClickListener viewClickListener = new DebouncedClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (girlDetail != null && girlDetail.getmGirlBean() != null) {
                switch (v.getId()) {
                    case R.id.ll_attend:
                    case R.id.tv_attend:
                        toggleAttention();
                        break;
                    case R.id.iv_header: {
                        Intent intent = new Intent(GirlDetailActivity.this, ImageDetailActivity.class);
                        intent.putExtra("url", girlDetail.getmGirlBean().getBeauty_header());
                        startActivity(intent);
                        break;
                    }
                    case R.id.iv_relation: {
                        HoneyActivity.start(GirlDetailActivity.this, girlDetail.getmGirlBean().getBeauty_uid());
                        break;
                    }
                    case R.id.ll_playing: {
                        VoiceChatHelper.joinRoom(GirlDetailActivity.this, girlDetail.getmGirlBean().getIn_room());
                        break;
                    }
                    case R.id.ll_im_talk: {
                        // A logged-in user gets a private chat with this user, provided RongIM is
                        // available. Otherwise AppRestarter restarts the app.
                        if (AccountManager.getInstance().isLogin()) {

                            if (RongIM.getInstance() != null && girlDetail != null && girlDetail.getmGirlBean() != null) {
                                sfApplication.getInstance().startConversation(GirlDetailActivity.this, Conversation.ConversationType.PRIVATE, girlId, girlDetail.getmGirlBean().getNickname());
                            }
                        } else {
                            AppRestarter.restartApp(GirlDetailActivity.this);
                        }
                        break;
                    }
                    //视频聊天
                    case R.id.ll_watch: {
                        // The call is refused only when a talk status is present and both video
                        // and voice are disallowed. A null status lets the call go ahead.
                        if (girlDetail.getmGirlBean().getBeauty_talk_status() != null
                                && girlDetail.getmGirlBean().getBeauty_talk_status().getCan_video() != 1
                                && girlDetail.getmGirlBean().getBeauty_talk_status().getCan_voice() != 1) {
                            ToastUtils.showToast(R.string.str_user_not_accept_call_video);
                            break;
                        }
                        // Builds the list-item bean the call flow expects. If girlId is not
                        // numeric, the parse failure is logged and the id is left unset.
                        BeautyItemBean beautyItemBean = new BeautyItemBean();
                        beautyItemBean.setAge(girlDetail.getmGirlBean().getAge());
                        beautyItemBean.setHeader_url(girlDetail.getmGirlBean().getHeader());
                        beautyItemBean.setDistance(girlDetail.getmGirlBean().getDistance());
                        beautyItemBean.setNickname(girlDetail.getmGirlBean().getNickname());
                        try {
                            beautyItemBean.setId(Integer.parseInt(girlId));
                        } catch (Exception e) {
                            Logger.e("GirlDetailActivity", "beautyItemBean.parseInt(Integer.getInteger(mGirlId)) fail");
                        }
                        // Starts the call with this user's id, the BEAUTY_SPACE scene code, 31 and
                        // the bean built above.
                        PluginUpdateManager.getInstance(getApplicationContext())
                                .prepareBeautyCall(GirlDetailActivity.this, girlId, ChatScene.BEAUTY_SPACE.getCode(), null, 31, beautyItemBean);
                        break;
                    }
                    //贡献榜
                    case R.id.ly_gongxianbang: {
                        // Records an analytics event before opening the contributor list with the
                        // profile bean.
                        MobclickAgent.onEvent(GirlDetailActivity.this, "beautyroom_gongxianbang");

                        Intent intent = new Intent(GirlDetailActivity.this, HoneyListActivity.class);
                        intent.putExtra("girlbean", girlDetail.getmGirlBean());
                        startActivity(intent);
                        break;
                    }
                    //魅力值
                    case R.id.rl_charisma: {
                        // Records its own analytics event but opens the same contributor list as
                        // ly_gongxianbang.
                        MobclickAgent.onEvent(GirlDetailActivity.this, "beautyroom_meilizhi");

                        Intent intent = new Intent(GirlDetailActivity.this, HoneyListActivity.class);
                        intent.putExtra("girlbean", girlDetail.getmGirlBean());
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Runs even when no profile is loaded. Retry shows the loading view, hides the retry
            // layout and sends both requests again.
            switch (v.getId()) {
                case R.id.rl_no_network_refresh:
                    loadingView.setVisibility(View.VISIBLE);
                    noNetworkLayout.setVisibility(View.GONE);
                    loadData();
                    break;
            }
        }

    };


    /**
     * Clears the shared detail cache on finish so the next detail screen does not show this user's
     * data, and drops the dialog references.
     */
    @Override
    public void finish() {
        super.finish();
        if (detailCache != null) {
            detailCache.clear();
        }
        if (dialog != null) {
            dialog = null;
        }
        if (messagePopup != null) {
            messagePopup = null;
        }
    }

    /**
     * requestFeature must run before super.onCreate and setContentView, since Android rejects
     * feature requests once content has been added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        System.currentTimeMillis();
        setStatusBarColor(R.color.girl_detail_title_color);
        setTranslucentStatusBar(false);
        setContentView(R.layout.activity_beauty_detail);
        context = this;
        girlId = getIntent().getStringExtra("girl_detail_id");
        detailCache = GirlDetailCache.getInstance();
        // Any detail bean still in the cache is reset to null, so this screen starts empty until
        // its own profile response arrives.
        GirlDetailBean detailBean = detailCache.getGirlDetail();
        if (detailBean != null) {
            detailCache.setGirlDetail(null);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the app's data-cache memory and unregisters this activity from the event bus, so
        // its onEventMainThread handlers stop receiving events.
        DataCacheManager.getInstance().clearMemoryCache();
        sfApplication.unregisterBus(this);
    }

    /**
     * Handles detail events on the main thread and re-reads girlDetail from the cache first. Type
     * 11 with flag false restarts video paging, type 12 sets the blacklist state, and type 8 with
     * flag false shows the report toast.
     */
    public void onEventMainThread(DetailEvent event) {
        loadingView.setVisibility(View.GONE);
        girlDetail = GirlDetailCache.getInstance().getGirlDetail();
        switch (event.type) {
            case 11: {
                if (!event.flag) {
                    page = 1;
                    // The cached list is cleared before page 1 is requested, so the pages that
                    // follow are not appended to stale items.
                    if (girlDetail.getmHeadVideoUrlBeans() != null) {
                        girlDetail.getmHeadVideoUrlBeans().clear();
                    }
                    // Requests page 1 and moves page to 2; videoCallback then pages onward through
                    // loadNextVideoPage.
                    new GirlVideoPageRequest(girlId, PAGE_SIZE, page, 0, videoCallback).post();
                    page++;
                }
                break;
            }
            case 12: {
                // Flag true means the user is no longer blacklisted; flag false means the user is.
                if (event.flag) {
                    isOthersBlacklisted = false;
                } else {
                    isOthersBlacklisted = true;
                }

                break;
            }
            case 8:
                if (!event.flag) {
                    ToastUtils.showToast(getString(R.string.str_report_success));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lets a running instance take a new user id, for example when start() is called with
     * FLAG_ACTIVITY_CLEAR_TOP. It re-inflates the layout, resets paging and rebinds everything
     * through initView.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // setIntent must come first so that getIntent below returns the new intent and its id.
        setIntent(intent);
        System.currentTimeMillis();
        setContentView(R.layout.activity_beauty_detail);
        girlId = getIntent().getStringExtra("girl_detail_id");
        detailCache = GirlDetailCache.getInstance();
        page = 1;
        // Clears the old user's cached banner items so they do not mix with the new user's pages.
        if (girlDetail != null && girlDetail.getmHeadVideoUrlBeans() != null) {
            girlDetail.getmHeadVideoUrlBeans().clear();
        }
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * page already holds the next page to request. Example with last_page 3: after page 1, page is
     * 2, so page 2 is requested and page becomes 3; next, page 3 is requested and page becomes 4;
     * on the last response 4 > 3, so the banner is filled from the cache. A missing last_page
     * reads as 0 and fills the banner after the first page.
     */
    private void loadNextVideoPage(final int lastPage) {
        if (page <= lastPage) {
            new GirlVideoPageRequest(girlId, PAGE_SIZE, page, 0, videoCallback).post();
            page++;
        } else {
            girlDetail = GirlDetailCache.getInstance().getGirlDetail();
            fillHeadBanner(girlDetail);
        }
    }

    private void bindIdAndAge() {
        // str_id is used as a format string with the uid as its argument. The age is passed as a
        // string to the girl_age resource.
        uidText.setText(String.format(getString(R.string.str_id), girlDetail.getmGirlBean().getBeauty_uid()));
        ageText.setText(getString(R.string.girl_age, String.valueOf(girlDetail.getmGirlBean().getAge())));
    }

    /**
     * Sends one attention request without a direction. On success it reads the current flag: 1
     * means the user was followed, so the UI switches to "follow" and an unfollow event is posted.
     * The bean's flag itself is flipped by onEventMainThread(AttentionEvent) when the posted event
     * arrives.
     */
    private void toggleAttention() {
        new AttentionRequest(new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String value) {
                if (girlDetail != null && girlDetail.getmGirlBean() != null && girlDetail.getmGirlBean().getAttention() == 1) {
                    postAttentionChange(false);
                    attendText.setText(R.string.str_add_attention);
                    attendedIcon.setImageResource(FOLLOW_ICONS[0]);
                    ToastUtils.showToast(R.string.msg_remove_attention);
                } else {
                    postAttentionChange(true);
                    attendText.setText(R.string.str_add_attented);
                    attendedIcon.setImageResource(FOLLOW_ICONS[1]);
                    ToastUtils.showToast(R.string.attention_success);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showResultMessage(error);
            }
        }, girlId).put();
    }

    /**
     * Creates the video, contributor and profile listeners. It must run before loadData and before
     * any page request, since those receive these fields.
     */
    private void initRequestCallbacks() {
        if (AccountManager.getInstance().getShenheStatus() == 0) {
            videoCallback = new SecureRequest.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obj) {
                    loadingView.setVisibility(View.GONE);
                    // Expected shape: a "page" object holding "list" and "last_page". Each list
                    // item has type, id and a src object with "source" and "lit".
                    JSONObject json = obj.optJSONObject("page");
                    if (null != json) {
                        JSONArray videoArray = json.optJSONArray("list");
                        if (null != videoArray) {
                            for (int i = 0; i < videoArray.length(); i++) {
                                HeadVideoUrlBean videoUrlBean = new HeadVideoUrlBean();
                                String videoUrl;
                                String videoList;
                                videoUrlBean.setmType(videoArray.optJSONObject(i).optInt("type"));
                                videoUrlBean.setmId(videoArray.optJSONObject(i).optInt("id"));
                                JSONObject src = videoArray.optJSONObject(i).optJSONObject("src");
                                // Items without src are still cached, with their url and list
                                // fields left unset.
                                if (null != src) {
                                    videoUrl = src.optString("source");
                                    videoList = src.optString("lit");
                                    videoUrlBean.setmUrl(videoUrl);
                                    videoUrlBean.setmList(videoList);
                                }
                                // Pages accumulate in the cache until a reload clears it;
                                // fillHeadBanner later reads the whole accumulated list.
                                detailCache.addHeadVideo(videoUrlBean);
                            }

                            loadNextVideoPage(json.optInt("last_page"));
                        } else {
                            // A page without a list fills the banner with the placeholder. A
                            // response without "page" does nothing at all.
                            fillHeadBanner(null);
                        }

                    }
                }

                @Override
                public void onError(ErrorCollector error) {
                    loadingView.setVisibility(View.GONE);
                }
            };
        } else {
            // In this case only the loading view is hidden, and no new video listener is created.
            loadingView.setVisibility(View.GONE);
        }

        honeyCallback = new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {

                // Expected shape: a "list" of entries with "header" and "vip", plus a total
                // "count". Missing fields fall back to the optString/optInt defaults.
                HoneyTopBean honeyTopBean = new HoneyTopBean();
                JSONArray list = obj.optJSONArray("list");
                if (null != list) {
                    for (int i = 0; i < list.length(); i++) {
                        HoneyUserBean honeyUserBean = new HoneyUserBean();
                        honeyUserBean.setHeader(list.optJSONObject(i).optString("header"));
                        honeyUserBean.setSvip(list.optJSONObject(i).optInt("vip"));
                        honeyTopBean.setmHoneyUserBean(honeyUserBean);
                    }
                }
                int count = obj.optInt("count");
                honeyTopBean.setmCount(count);
                // Re-reads the cached detail before binding, because the profile response may have
                // replaced it in the meantime.
                girlDetail = GirlDetailCache.getInstance().getGirlDetail();
                bindHoneyTop(honeyTopBean);
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        };
        // Stores the profile in the cache, requests the current video page and advances page, then
        // hides the loading view and binds the fields.
        girlCallback = new SecureRequest.ResponseListener<GirlBean>() {
            @Override
            public void onSuccess(GirlBean girlBean) {
                GirlDetailCache.getInstance().setGirlBean(girlBean);
                girlDetail = GirlDetailCache.getInstance().getGirlDetail();
                new GirlVideoPageRequest(girlId, PAGE_SIZE, page, 0, videoCallback).post();
                page++;
                loadingView.setVisibility(View.GONE);
                bindGirlInfo();
            }

            @Override
            public void onError(ErrorCollector error) {
                handleLoadError(error);
            }
        };
    }

    /**
     * Broadcasts the new follow state on the app event bus; this activity's own AttentionEvent
     * handler is one receiver.
     */
    private void postAttentionChange(boolean attention) {
        AttentionEvent event = new AttentionEvent();
        event.setAttention(attention);
        sfApplication.postEvent(event);
    }

    /**
     * Entry point for this screen. The id goes under the same extra key that onCreate and
     * onNewIntent read.
     */
    public static void start(Context context, String beauty_uid) {
        Intent intent = new Intent();
        intent.putExtra("girl_detail_id", beauty_uid);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, GirlDetailActivity.class);
        // 非Activity的context启动时需要新任务栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Code 200 shows a non-cancelable dialog whose only button finishes the screen. Code 201 shows
     * a toast and finishes. Any other code shows the retry layout.
     */
    private void handleLoadError(ErrorCollector error) {
        if (error.getCode() == 200) {
            AlertDialog2 dialog = new AlertDialog2(this);
            dialog.setMessage(getString(R.string.str_fenhao_tip));
            // The dialog's views, listeners and buttons are set up before the positive text and
            // listener are applied to them.
            dialog.initViews();
            dialog.initListeners();
            dialog.initButtons();
            dialog.setPositiveText(getString(R.string.str_ikown));
            dialog.setCancelable(false);
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            dialog.show();
        } else if (error.getCode() == 201) {
            ToastUtils.showToast(R.string.str_girldetail_invalidaccount);
            finish();
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the cached items into videos (type 0) and photos (any other type), and shows the
     * first photo followed by all videos. Example: [photo A, video B, photo C, video D] gives
     * display [A, B, D], photos [A, C] and videos [B, D]. An empty result gets one placeholder of
     * type -1. Because of the finally block, the adapter is updated even if an exception is
     * swallowed.
     */
    private void fillHeadBanner(GirlDetailBean bean) {
        List<HeadVideoUrlBean> videoList = new ArrayList<HeadVideoUrlBean>();
        List<HeadVideoUrlBean> photoList = new ArrayList<HeadVideoUrlBean>();
        List<HeadVideoUrlBean> displayList = new ArrayList<HeadVideoUrlBean>();
        try {
            if (bean != null && bean.getmHeadVideoUrlBeans() != null) {
                for (HeadVideoUrlBean item : bean.getmHeadVideoUrlBeans()) {
                    if (item.getmType() == 0) {
                        videoList.add(item);
                    } else {
                        photoList.add(item);
                    }
                }
                if (photoList.size() > 0) {
                    displayList.add(photoList.get(0));
                }

                displayList.addAll(videoList);
            }

            if (displayList.size() == 0) {
                HeadVideoUrlBean placeholder = new HeadVideoUrlBean(-1);
                displayList.add(placeholder);
            }
        } catch (Exception ex) {

        } finally {
            bannerAdapter.setItems(videoList, photoList, displayList);
        }
    }

    /**
     * A gift event reloads the profile and the contributors. Paging restarts at page 1 through the
     * profile callback, after the cached banner items are cleared.
     */
    public void onEventMainThread(GiftBean bean) {
        page = 1;
        if (girlDetail.getmHeadVideoUrlBeans() != null) {
            girlDetail.getmHeadVideoUrlBeans().clear();
        }
        new GirlDetailRequest(girlId, girlCallback).put();
        new HoneyTopRequest(girlId, honeyCallback).put();
    }

    /**
     * Keeps the follower count and the bean's follow flag in step with posted attention changes,
     * so the next toggle reads the right state.
     */
    public void onEventMainThread(AttentionEvent event) {
        if (!event.isAttention()) {
            attentionCount--;
            girlDetail.getmGirlBean().setAttention(0);
        } else {
            attentionCount++;
            girlDetail.getmGirlBean().setAttention(1);
        }
    }

    /**
     * Shows the purchase-success dialog only when the last payment carried 31, the same value this
     * screen passes to PurchaseActivity.
     */
    public void onEventMainThread(BuyPlaceholder event) {
        if (PaymentHandler.payMonths == 31) {
            BuySuccessDialogHelper.getInstance().show(GirlDetailActivity.this, 1);
        }
    }

    /**
     * Fills the contributor row. A null user list gets three blank entries. Each row shows a crown
     * for the first three, the avatar, the VIP flag and a frame taken from u_ext, or the frame
     * -1/-1 when u_ext is absent.
     */
    private void bindHoneyTop(HoneyTopBean bean) {
        honeyEntry.setVisibility(View.VISIBLE);
        honeyCountText.setText(String.format(getString(R.string.title_gongxianbang_count), bean.getmCount()));

        List<HoneyUserBean> users = bean.getmHoneyUserBean();

        if (users == null) {
            users = new ArrayList<>();
            for (int i = 0; i < 3; ++i) {
                users.add(new HoneyUserBean());
            }
        }

        // Cleared first so a reload after a gift event replaces the rows instead of adding to
        // them.
        relationLayout.removeAllViews();

        for (int i = 0; i < users.size(); ++i) {
            HoneyUserBean bean1 = users.get(i);

            ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_girl_contribution, null);

            ImageView img = (ImageView) v.findViewById(R.id.iv_detail_relation);
            HeaderView header = (HeaderView) v.findViewById(R.id.detail_relation_ico);

            if (i < CROWN_ICONS.length) {
                img.setImageResource(CROWN_ICONS[i]);
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }

            header.setHeaderUrl(bean1.getHeader());
            header.setIsVip(bean1.getSvip() == 1);
            if (bean1.getU_ext() != null) {
                header.setFrame(0, bean1.getU_ext().getBiankuang().getUser_star_beauty_biankuang());
            } else {
                header.setFrame(-1, -1);
            }

            relationLayout.addView(v);

            // Breaks after index 7, so at most eight contributor rows are shown.
            if (i == 7) break;
        }
    }

    /**
     * Pager adapter for the head banner. displayList drives the pages, while photoList and
     * videoList give the counts and indexes for the fullscreen viewer. fillHeadBanner replaces all
     * three at once through setItems.
     */
    private class HeadBannerAdapter extends CustomBasePagerAdapter {
        private List<HeadVideoUrlBean> displayList = new ArrayList<HeadVideoUrlBean>();
        private List<HeadVideoUrlBean> videoList = new ArrayList<HeadVideoUrlBean>();
        private List<HeadVideoUrlBean> photoList = new ArrayList<HeadVideoUrlBean>();

        private int itemSize;
        /**
         * Position of the most recently bound view, not necessarily the page on screen. The swipe
         * gate in initView reads it.
         */
        private int currentPosition;

        public HeadBannerAdapter(int size) {
            super();

            itemSize = size;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        public void setItems(List<HeadVideoUrlBean> videos, List<HeadVideoUrlBean> photos, List<HeadVideoUrlBean> items) {
            displayList.clear();
            videoList.clear();
            photoList.clear();

            videoList.addAll(videos);
            photoList.addAll(photos);
            displayList.addAll(items);

            // With fewer than four items, the gating delegate is replaced by one that never
            // intercepts and returns 1 from shouldBlock. It stays in place until initView installs
            // a new delegate.
            if (displayList.size() < 4) {
                bannerPager.setDelegate(new InterceptedViewPager.InterceptDelegate() {
                    @Override
                    public int shouldIntercept(MotionEvent event) {
                        return 0;
                    }

                    @Override
                    public int shouldBlock(MotionEvent event) {
                        return 1;
                    }
                });
            }

            notifyDataSetChanged();
        }

        /**
         * Returns 1 when a photo leads the display list; it converts a display position into an
         * index in videoList.
         */
        public int getLeadingOffset() {
            return photoList.size() > 0 ? 1 : 0;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 0.285 of the pager's width, so about three and a half items are
            // visible at once.
            return (float) 0.285;
        }

        @Override
        public View getView(final int position, View v, ViewGroup container) {
            // A passed-in view is reused as is; a new square white ImageView of itemSize pixels is
            // created only when none is given.
            if (v == null) {
                v = new ImageView(context);
                ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
                lp.width = lp.height = itemSize;

                v.setBackgroundColor(getResources().getColor(R.color.white));
                v.setLayoutParams(lp);
            }

            ((ImageView) v).setScaleType(ImageView.ScaleType.CENTER_CROP);

            //设置数据
            final HeadVideoUrlBean item = displayList.get(position);

            // The placeholder item of type -1 shows the bundled default image instead of loading a
            // url.
            if (item.getmType() == -1) {
                ((ImageView) v).setImageResource(R.drawable.bg_girl_detail_default);
            } else {
                ImageLoadHelper.getInstance().displayImageDefault(item.getmUrl(), ((ImageView) v));
            }

            // Records the bound position for the swipe gate. It changes as neighbouring pages are
            // bound, not only when the user selects a page.
            currentPosition = position;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a photo (type 1) opens the viewer at its display position with the
                    // photo count. Tapping a video (type 0) subtracts the leading offset: with
                    // display [A photo, B, D], tapping D at position 2 opens video index 1 of 2.
                    // Placeholders do nothing.
                    switch (item.getmType()) {
                        case 1:
                            //预览图片
                            FullscreenActivity.start(context, null, position, photoList.size(), 2);
                            break;
                        case 0:
                            //播放视频
                            FullscreenActivity.start(context, null, position - getLeadingOffset(), videoList.size(), 1);
                            break;
                    }
                }
            });
            return v;
        }
    }

    /**
     * Fades the bar in over the banner height. At y ≤ 0 it is transparent. Between 0 and
     * headerHeight the alpha is y / headerHeight × 255; for example, headerHeight 400 and y 100
     * give alpha 63. Beyond that the bar is fully opaque.
     */
    @Override
    public void onScrollChanged(LockableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // 随滚动距离渐变标题栏背景
        if (y <= 0) {
            actionBar.setBackgroundColor(Color.TRANSPARENT);
        } else if (y <= headerHeight) {
            actionBar.setBackgroundColor(getResources().getColor(R.color.girl_detail_title_color));
            float alphaValue = (int) ((float) y / headerHeight * 255);
            actionBar.getBackground().setAlpha((int) alphaValue);
        } else {
            actionBar.setBackgroundColor(getResources().getColor(R.color.girl_detail_title_color));
        }
    }
}
