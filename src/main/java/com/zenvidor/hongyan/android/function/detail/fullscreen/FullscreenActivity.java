/*
 * Full-screen pager over a detail's head images or videos, or over one video passed in the intent.
 * start and launchVideo pack intent extras. onCreate calls initView, which reads those extras and
 * splits the cached GirlDetailBean's media into an image list and a video list. showLoadingDialog
 * then builds the pager through setupPager. FullScreenPagerAdapter fills each page with a
 * FullScreenView, and pageChangeListener enforces the limit of three free pages (index 0–2) for
 * non-SVIP accounts. Events posted by the pages reach onEventMainThread, which toggles the title
 * bar, closes the screen or switches orientation. onStop pauses the videos, and closing through
 * back calls play on them.
 */
package com.zenvidor.hongyan.android.function.detail.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.component.CustomBasePagerAdapter;
import com.zenvidor.hongyan.android.component.LoopViewPager;
import com.zenvidor.hongyan.android.component.NumericPageIndicator;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.bean.GirlDetailBean;
import com.zenvidor.hongyan.android.function.detail.bean.HeadUrlCommentBean;
import com.zenvidor.hongyan.android.function.detail.bean.HeadVideoUrlBean;
import com.zenvidor.hongyan.android.function.detail.bean.FullscreenEvent;
import com.zenvidor.hongyan.android.function.detail.data.GirlDetailCache;
import com.zenvidor.hongyan.android.function.detail.view.UnlockDialog;
import com.zenvidor.hongyan.android.function.recommend.video.view.VideoView;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Name: 全屏显示图片
 */
public class FullscreenActivity extends IActivity {

    // 上下文
    private Context activity;

    // 美女详情当前选择
    private int choosePosition;

    // 美女详情总共图片
    private int girlSize;

    // 当前显示的图片
    private int currentPosition;

    // 是否为美女详情
    private boolean isGirlDetail = true;

    // 是否横竖屏切换
    private boolean isLandscapeLocked = false;

    // 广告栏
    private LoopViewPager viewPager;

    // 指示器
    private NumericPageIndicator pageIndicator;

    // 指示器布局
    private View indicatorLayout;

    // 加载等待
    private ProgressBar loadingBar;

    // 头部背景
    private SimpleActionBar titleBar;

    // 头部背景布局
    private RelativeLayout detailLayout;

    // 美女详情信息
    private GirlDetailBean girlDetail;

    // 头部图片列表
    private List<HeadVideoUrlBean> imageBeans;

    // 头部视频列表
    private List<HeadVideoUrlBean> videoBeans;

    // 美女详情评论
    private Map<Integer, HeadUrlCommentBean> commentMap = new HashMap<Integer, HeadUrlCommentBean>();

    // 美女详情id
    private String girlId;

    // 美女详情类型
    private int detailType;

    // 底部布局
    private LinearLayout bottomLayout;

    // 是否SVip
    private boolean isSvip;

    /**
     * @Description: 点击启动
     * @param: @param context 上下文
     * @param: @param choosePosition 美女详情选择position
     * @param: @param size 总共size
     */
    public static void start(Context context, String girlDetailId, int choosePosition, int size, int type) {
        // The position, size and type extras become choosePosition, girlSize and detailType in
        // initView. The new-task flag lets a non-activity context start this screen.
        Intent intent = new Intent();
        intent.putExtra("girl_detail_id", girlDetailId);
        intent.putExtra("girl_detail_choose_position", choosePosition);
        intent.putExtra("girl_detail_size", size);
        intent.putExtra("girl_is_girl_detail", true);
        intent.putExtra("girl_detail_type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, FullscreenActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动单条视频全屏
     *
     * @param context
     * @param girlDetailId
     * @param videoUrl
     * @param imgUrl
     * @param videoId
     */
    public static void launchVideo(Context context, String girlDetailId, String videoUrl, String imgUrl, String playUrl, int videoId, int currentPositionInt, boolean isStarted) {
        // No size or type extra is written, so initView falls back to girlSize 1 and detailType
        // -1. The pager then has a single page, built from the bean that showLoadingDialog puts
        // into commentMap.
        Intent intent = new Intent();
        intent.putExtra("girl_detail_id", girlDetailId);
        intent.putExtra("girl_detail_choose_position", 0);
        intent.putExtra("girl_video_img_url", imgUrl);
        intent.putExtra("girl_video_play_url", playUrl);
        intent.putExtra("girl_video_Id", videoId);
        intent.putExtra("girl_is_girl_detail", false);
        intent.putExtra("girl_video_current_position", currentPositionInt);
        intent.putExtra("girl_video_is_start", isStarted);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, FullscreenActivity.class);
        context.startActivity(intent);
    }

    /**
     * @Description: 初始化view
     */
    private void initView() {

        // 设置activity
        setContentView(R.layout.activity_fullscreen);
        // 获取上下文
        activity = this;
        // 美女详情id
        girlId = getIntent().getStringExtra("girl_detail_id");
        // 美女详情当前选择
        choosePosition = getIntent().getIntExtra("girl_detail_choose_position", 0);
        // 美女详情总共图片
        girlSize = getIntent().getIntExtra("girl_detail_size", 1);
        // 是否为美女详情
        isGirlDetail = getIntent().getBooleanExtra("girl_is_girl_detail", true);
        // 美女详情类型
        detailType = getIntent().getIntExtra("girl_detail_type", -1);
        // 赋值选择
        currentPosition = choosePosition;
        // 初始化缓存
        PreferenceHelper.init(activity);
        //获取本地缓存
        girlDetail = GirlDetailCache.getInstance().getGirlDetail();
        // 初始化图片和视频列表
        imageBeans = new ArrayList<HeadVideoUrlBean>();
        // Each head item with type 0 goes to imageBeans and any other type goes to videoBeans.
        // With detailType -1 both lists stay empty. With type 1 or 2 the adapter indexes the
        // chosen list by page position, so girlSize must not exceed that list's size.
        videoBeans = new ArrayList<HeadVideoUrlBean>();
        if (detailType != -1 && girlDetail.getmHeadVideoUrlBeans() != null) {
            for (HeadVideoUrlBean bean : girlDetail.getmHeadVideoUrlBeans()) {
                if (bean.getmType() == 0) {
                    imageBeans.add(bean);
                } else {
                    videoBeans.add(bean);
                }
            }
        }
        // 是否SVip
        isSvip = AccountManager.getInstance().getAccountInfo().getSvip() == 1;

        // title_bar 初始化
        titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        // The title bar starts transparent and hidden; a type 1 event from a video page is what
        // shows it.
        titleBar.setBackgroundDrawable(null);
        titleBar.resetStyle();
        titleBar.setVisibility(View.GONE);
        titleBar.setBackIcon(R.drawable.top_back_white_detail_selector);
        titleBar.setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Calls play on the videos before closing, matching onBackPressed.
                playAllVideos();
                finish();
            }
        });

        // 加载等待
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        // 头部背景布局
        detailLayout = (RelativeLayout) findViewById(R.id.rl_detail_fullscreen_layout);
        // 底部布局
        bottomLayout = (LinearLayout) findViewById(R.id.layout_module_bottom);
        // 广告栏
        viewPager = (LoopViewPager) findViewById(R.id.lp_fullscreen_banner_view);
        // 指示器布局
        indicatorLayout = findViewById(R.id.fullscreen_indicator_layout);

        // 指示器指示图片
        pageIndicator = (NumericPageIndicator) findViewById(R.id.indicator_fullscreen_view);
        pageIndicator.setShowChangePageButtons(false);
        pageIndicator.setShowStartEndButtons(false);
        pageIndicator.setIndicatorStyle(DensityUtils.dpToPx(3), DensityUtils.dpToPx(0.5f), DensityUtils.dpToPx(1),
                0x7F000000, true);
        // Single-video mode has one page, so the numeric indicator is hidden.
        if (!isGirlDetail) {
            pageIndicator.setVisibility(View.GONE);
        }

        // 图片布局
        showLoadingDialog();
    }

    /**
     * @Description: 隐藏加载等待并设置广告栏
     */
    private void showLoadingDialog() {
        // Only hides the progress bar before building the pager; nothing is loaded here.
        loadingBar.setVisibility(View.GONE);
        // 开始设置广告栏
        if (isGirlDetail) {
            setupPager(choosePosition);
        } else {
            // 显示单条视频
            HeadUrlCommentBean bean = new HeadUrlCommentBean();
            // The single video becomes a type 1 bean that needs no VIP, taking the playback
            // position and started state passed to launchVideo.
            bean.setmId(getIntent().getIntExtra("girl_video_Id", -1));
            bean.setmType(1);
            bean.setIsNeedVip(false);
            bean.setmUrl(getIntent().getStringExtra("girl_video_img_url"));
            bean.setVideoUrl(getIntent().getStringExtra("girl_video_play_url"));
            bean.setVideoCurrentPosition(getIntent().getIntExtra("girl_video_current_position", 0));
            bean.setVideoPlay(getIntent().getBooleanExtra("girl_video_is_start", false));
            bean.setGirlId(girlId);
            bean.setPrivateVip(getIntent().getBooleanExtra("girl_video_private_vip", false));
            // Key 0 is the only page in this mode, since girlSize defaults to 1.
            commentMap.put(0, bean);
            setupPager(0);
        }

    }

    /**
     * @Description: 暂停播放
     */
    private void pauseAllVideos() {
        // Every pager child is cast to FullScreenView, which holds because the adapter creates
        // only those pages.
        if (viewPager != null) {
            int childCount = viewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                FullScreenView child = (FullScreenView) this.viewPager.getChildAt(i);
                if (child != null) {
                    child.pauseVideo();
                }
            }
        }
    }

    /**
     * @Description: 播放
     */
    private void playAllVideos() {
        if (viewPager != null) {
            int childCount = viewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                FullScreenView child = (FullScreenView) this.viewPager.getChildAt(i);
                if (child != null) {
                    child.playVideo();
                }
            }
        }
    }

    /**
     * @Description: 显示解锁提示对话框
     */
    private void showUnlockDialog() {
        final UnlockDialog dialog = new UnlockDialog(activity);
        // 设置提示语
        dialog.setMessage(activity.getString(R.string.str_unlook_pic, (girlSize - 3)));
        dialog.setOnCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 启动购买页面
                PurchaseActivity.start(activity, 0, 30);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The activity starts finishing first; then every page that holds a video is asked to
        // play.
        super.onBackPressed();
        playAllVideos();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait the indicator uses the _h bottom margin and is shown only in detail mode. In
        // landscape it uses the _v margin and is always hidden.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorLayout.getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.fullscreen_indicator_layout_margin_bottom_h);
            indicatorLayout.setLayoutParams(layoutParams);
            pageIndicator.setVisibility(isGirlDetail ? View.VISIBLE : View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorLayout.getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.fullscreen_indicator_layout_margin_bottom_v);
            indicatorLayout.setLayoutParams(layoutParams);
            pageIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        // commentMap is nulled after clearing; the static videoSuspended flag is set to true here
        // and cleared again by the next FullScreenView.bindData.
        super.onDestroy();
        // 注销事件总线
        sfApplication.unregisterBus(this);
        // 清空评论
        commentMap.clear();
        // 清空评论
        commentMap = null;
        // 视频被终止
        VideoView.videoSuspended = true;
        // 清空广告栏对象
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
    }

    /**
     * Case 0 flips the title bar and then always plays the videos and finishes. Case 1 mirrors the
     * video controller: the bar is hidden when the controller is hidden. Case 2 toggles
     * orientation: while unlocked it requests landscape and passes false to setScrollable so
     * swiping stops; the next type 2 event returns to portrait and turns scrolling back on.
     */
    public void onEventMainThread(FullscreenEvent event) {
        switch (event.type) {
            case 0: {
                if (titleBar.getVisibility() == View.GONE) {
                    titleBar.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setVisibility(View.GONE);
                }
                playAllVideos();
                finish();
            }
            break;
            case 1: {
                if (event.hidden) {
                    titleBar.setVisibility(View.GONE);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 2: {
                setRequestedOrientation(isLandscapeLocked ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                viewPager.setScrollable(isLandscapeLocked);
                isLandscapeLocked = !isLandscapeLocked;
            }
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses every page's video when the screen is no longer visible.
        pauseAllVideos();
    }

    private FullScreenPagerAdapter pagerAdapter;

    /**
     * @param position 当前位置
     * @Description: 设置ViewPager
     */
    private void setupPager(int position) {
        // The first call creates the adapter, jumps to choosePosition and links the indicator with
        // the page listener. Later calls rebind the page tagged with position from commentMap and
        // force every page to be rebuilt.
        if (pagerAdapter == null) {
            pagerAdapter = new FullScreenPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(choosePosition);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            pageIndicator.setViewPager(viewPager);

        } else {
            FullScreenView view = (FullScreenView) viewPager.findViewWithTag(position);
            view.bindData(commentMap.get(position), isGirlDetail);
            pagerAdapter.notifyDataSetChanged();
            viewPager.invalidate();
        }
    }

    /**
     * @Name: 广告栏
     */
    private class FullScreenPagerAdapter extends CustomBasePagerAdapter {

        /**
         * Set to getCount() on each refresh. getItemPosition then returns POSITION_NONE for that
         * many calls, so every page is recreated; with 5 pages, the next 5 calls return
         * POSITION_NONE and later calls use the default.
         */
        private int pendingRefresh = 0;
        private View currentView;

        public FullScreenPagerAdapter() {
            super();
        }

        @Override
        public void notifyDataSetChanged() {
            pendingRefresh = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // 刷新后让所有页面重新创建
            if (pendingRefresh > 0) {
                --pendingRefresh;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // Page count comes straight from the size extra, not from the lengths of the bean
            // lists.
            return girlSize;
        }

        @Override
        public View instantiateItem(int position, View reuseView, ViewGroup container) {
            // A recycled page is rebound in place; a new FullScreenView is made only when none is
            // offered.
            if (reuseView == null) {
                // 获取布局
                reuseView = new FullScreenView(activity);
            }
            FullScreenView view = (FullScreenView) reuseView;
            // The account is read fresh for each page. An SVIP account sees every page; any other
            // account sees pages 0–2, and later pages are built but set to GONE.
            if (AccountManager.getInstance().getAccountInfo().getSvip() == 1 || position <= 2) {
                view.setVisibility(View.VISIBLE);
                // 是否为美女详情
                if (isGirlDetail) {
                    // detailType 1 reads the image list and 2 reads the video list; any other
                    // detailType in detail mode leaves the page's previous binding in place.
                    if (detailType == 1) {
                        view.bindData(imageBeans.get(position), isGirlDetail);
                    } else if (detailType == 2) {
                        view.bindData(videoBeans.get(position), isGirlDetail);
                    }
                } else {
                    view.bindData(commentMap.get(position), isGirlDetail);
                }
            } else {
                view.setVisibility(View.GONE);
            }
            // The tag is the page position, which setupPager and pageChangeListener use with
            // findViewWithTag to reach a page.
            reuseView.setTag(position);
            return reuseView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page the pager treats as primary, without calling the superclass.
            currentView = (View) object;
        }
    }

    /**
     * @Description: viewPager监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // For a non-SVIP account, any page past index 2 snaps back to currentPosition. The
            // unlock dialog appears only when landing exactly on index 3; a jump straight to index
            // 5 snaps back without a dialog.
            if (AccountManager.getInstance().getAccountInfo().getSvip() != 1 && position > 2) {
                if (position == 3) {
                    // 当前显示位置
                    viewPager.setCurrentItem(currentPosition);
                    // 提示用户VIP
                    showUnlockDialog();
                } else {
                    // 当前显示位置
                    viewPager.setCurrentItem(currentPosition);
                }
            } else {
                // If the previous page can no longer be found, the method returns before
                // currentPosition is updated.
                if (viewPager.findViewWithTag(currentPosition) == null) {
                    return;
                }
                // Pauses the page being left before the new page plays.
                if (isGirlDetail) {
                    FullScreenView view = (FullScreenView) viewPager.findViewWithTag(currentPosition);
                    view.pauseVideo();
                }
                currentPosition = position;
                // 判断是否变化了
                if (isSvip != (AccountManager.getInstance().getAccountInfo().getSvip() == 1)) {
                    // 这里判断是否为正式的VIP
                    isSvip = true;
                    // 刷新新的VIP
                    if (detailType == 1) {
                        FullScreenView view = (FullScreenView) viewPager.findViewWithTag(position);
                        view.bindData(imageBeans.get(position), isGirlDetail);
                    } else if (detailType == 2) {
                        FullScreenView view = (FullScreenView) viewPager.findViewWithTag(position);
                        view.bindData(videoBeans.get(position), isGirlDetail);
                    } else {
                        FullScreenView view = (FullScreenView) viewPager.findViewWithTag(position);
                        view.bindData(girlDetail.getmHeadVideoUrlBeans().get(position), isGirlDetail);
                    }
                    FullScreenView view = (FullScreenView) viewPager.findViewWithTag(position);
                    view.bindData(girlDetail.getmHeadVideoUrlBeans().get(position), isGirlDetail);
                    // Once the account becomes SVIP during the session, this refresh rebuilds
                    // every page through pendingRefresh, so pages past index 2 are bound and
                    // shown.
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
                // 开始播放视频
                FullScreenView view = (FullScreenView) viewPager.findViewWithTag(currentPosition);
                // Starts the video on the newly current page; image pages ignore the call.
                view.resumeVideo();
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
