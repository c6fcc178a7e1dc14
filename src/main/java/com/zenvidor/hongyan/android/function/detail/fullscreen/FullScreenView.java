/*
 * Shows one media item full screen, either as a video in VideoView or as a zoomable TouchImageView
 * loaded through ImageLoaderManager. Every constructor calls initViews, which inflates the item
 * layout and sets a click handler that posts a FullscreenEvent on the application bus. For a video
 * the event has type 1 and carries the controller's new hidden state; otherwise it has type 0.
 * bindData stores the bean that playVideo, pauseVideo and resumeVideo check, so those calls do
 * nothing until a bean with type 1 is bound. onLayout and onConfigurationChanged keep the
 * container and the VideoView sized to the screen.
 */
package com.zenvidor.hongyan.android.function.detail.fullscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.bean.HeadVideoUrlBean;
import com.zenvidor.hongyan.android.function.detail.bean.FullscreenEvent;
import com.zenvidor.hongyan.android.function.recommend.video.view.VideoView;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoaderManager;
import com.zenvidor.hongyan.android.view.TouchImageView;

/**
 * @Name: 全屏显示单个图片或视频
 */
public class FullScreenView extends RelativeLayout {

    /**
     * Kept so initViews can inflate the item layout with it.
     */
    private Context context;

    // item容器
    private RelativeLayout container;

    // 图片
    private TouchImageView touchImage;

    // 视频
    private VideoView videoView;

    //默认加载背景
    private ImageView defaultImage;

    // 加载
    private ProgressBar loadingBar;

    // 视频和图片对象
    private HeadVideoUrlBean headVideoBean;

    /**
     * Each constructor stores the context before calling initViews, because initViews reads that
     * field to inflate.
     */
    public FullScreenView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

    }

    public FullScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // In portrait the container gets the same fixed height it got in initViews, the screen
        // height minus the status bar, for example 1920 − 60 = 1860 px. Any other orientation lets
        // it fill the parent, so a rotated video covers the whole screen.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // 宽度
            layoutParams.width = LayoutParams.MATCH_PARENT;
            // 高度
            layoutParams.height = DensityUtils.screenHeight - DensityUtils.statusBarHeight;
            container.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // 宽度
            layoutParams.width = LayoutParams.MATCH_PARENT;
            // 高度
            layoutParams.height = LayoutParams.MATCH_PARENT;
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs after every layout pass, including rotation, so the VideoView always works with
        // this view's current width and height; videoView is assigned in initViews, before any
        // layout can happen.
        super.onLayout(changed, l, t, r, b);
        // 重新布局以后，更新VideoView的尺寸
        videoView.setListSize(getWidth(), getHeight());
    }

    public void initViews() {
        // 设置item的布局参数
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 填充布局
        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_fullscreen_item, this,
                false);
        // The layout was inflated without attaching, so it can be added here with an explicit
        // fixed height rather than the height from the XML.
        addView(container, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.screenHeight - DensityUtils.statusBarHeight));
        // 初始化父布局
        container = (RelativeLayout) findViewById(R.id.rl_fullscreen_item_layout);
        // 初始化图片
        touchImage = (TouchImageView) findViewById(R.id.tiv_fullscreen_item_ico);
        // 初始化视频
        videoView = (VideoView) findViewById(R.id.video_fullscreen_item_video);
        // 图片默认加载时背景图片
        defaultImage = (ImageView) findViewById(R.id.iv_fullscreen_item_default);
        // 加载中
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        // The same listener serves both media types: it toggles the video controller or asks the
        // activity to close.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FullscreenEvent event = new FullscreenEvent();
                // A null bean is treated like an image, so a tap before bindData still posts type
                // 0.
                if (headVideoBean != null && headVideoBean.getmType() == 1) {
                    event.type = 1;
                    if (videoView.mediaController.isShowing()) {
                        videoView.mediaController.hide();
                        // The hidden flag reports the controller state after the toggle, so
                        // FullscreenActivity can hide or show its title bar in step with it.
                        event.hidden = true;
                    } else {
                        videoView.mediaController.show();
                        event.hidden = false;
                    }
                } else {
                    // FullscreenActivity handles type 0 by finishing.
                    event.type = 0;
                }
                sfApplication.postEvent(event);
            }
        });
    }

    /**
     * @Description: 布局赋值，显示视频或图片
     */
    public void bindData(HeadVideoUrlBean head, boolean autoPlay) {
        // The bean is stored before the checks; a null bean leaves every view as it was and does
        // not reset videoSuspended.
        headVideoBean = head;
        if (headVideoBean != null) {
            if (headVideoBean.getmType() == 1) {
                // 视频
                touchImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                defaultImage.setVisibility(View.GONE);
                // autoPlay is passed straight through; FullscreenActivity passes its isGirlDetail
                // flag here.
                videoView.setHeadVideo(headVideoBean, autoPlay);
            } else {
                // 非视频
                videoView.setVisibility(View.GONE);
                // 加载图片
                if (headVideoBean.getmUrl() != null && !headVideoBean.getmUrl().equals("")) {
                    // The loader callbacks move the page through three visible states: progress
                    // bar while loading, default picture on failure, and the decoded bitmap on
                    // success.
                    ImageLoaderManager.getInstance().loadImage(headVideoBean.getmUrl(), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            loadingBar.setVisibility(View.VISIBLE);
                            defaultImage.setVisibility(View.GONE);
                            touchImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            loadingBar.setVisibility(View.GONE);
                            defaultImage.setVisibility(View.VISIBLE);
                            touchImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            loadingBar.setVisibility(View.GONE);
                            defaultImage.setVisibility(View.GONE);
                            touchImage.setVisibility(View.VISIBLE);
                            touchImage.setImageBitmap(loadedImage);
                            // Tapping a loaded image posts the same type 0 event that the
                            // container posts for non-video items.
                            touchImage.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    FullscreenEvent event = new FullscreenEvent();
                                    event.type = 0;
                                    sfApplication.postEvent(event);
                                }
                            });
                        }

                        // A cancelled load leaves the progress bar in whatever state
                        // onLoadingStarted set.
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                } else {
                    loadingBar.setVisibility(View.GONE);
                    defaultImage.setVisibility(View.VISIBLE);
                    touchImage.setVisibility(View.GONE);
                }
            }
            // 视频可以播放
            VideoView.videoSuspended = false;
        }
    }

    public void playVideo() {
        if (headVideoBean != null && headVideoBean.getmType() == 1) {
            videoView.play();
        }
    }

    public void pauseVideo() {
        if (headVideoBean != null && headVideoBean.getmType() == 1) {
            videoView.pause();
        }
    }

    /**
     * Makes the same play() call as playVideo; the page-change listener uses it when a page
     * becomes current.
     */
    public void resumeVideo() {
        if (headVideoBean != null && headVideoBean.getmType() == 1) {
            videoView.play();
        }
    }
}
