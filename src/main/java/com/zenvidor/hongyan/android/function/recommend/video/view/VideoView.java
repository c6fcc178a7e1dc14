/*
 * Shows a video's thumbnail and play button, then plays the video in a BaseVideoView with a shared
 * MediaControllerFrame. setData and setHeadVideo bind an item. When the item has no URL, play
 * fetches one first. The view sizes itself to the thumbnail's bitmap dimensions and later to the
 * video's own dimensions. Async results (URL responses, image loads and player callbacks) are
 * applied only if they still match the current pId, imageUrl or videoUrl. onFinishInflate must run
 * before binding or playing, because those steps use the child views it looks up.
 */
package com.zenvidor.hongyan.android.function.recommend.video.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.function.detail.bean.FullscreenEvent;
import com.zenvidor.hongyan.android.function.detail.bean.HeadVideoUrlBean;
import com.zenvidor.hongyan.android.function.detail.fullscreen.FullscreenActivity;
import com.zenvidor.hongyan.android.function.recommend.videourl.request.VideoUrlRequest;
import com.zenvidor.hongyan.android.function.recommend.video.bean.VideoBean;
import com.zenvidor.hongyan.android.media.BaseVideoView;
import com.zenvidor.hongyan.android.media.MediaControllerFrame;
import com.zenvidor.hongyan.android.media.MediaPlayerWrapper;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.image.LoadingCompleteListener;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

/**
 * description:视频控制视图类
 */
public class VideoView extends FrameLayout implements View.OnClickListener {

    public MediaControllerFrame mediaController;
    private ImageView thumbnail;
    private ImageView playButton;
    private ProgressBar loadingBar;
    private BaseVideoView videoView;
    private String nickname;
    private String beautyId;
    private String videoUrl;
    private String imageUrl;
    private VideoBean videoBean;
    private int listWidth;
    private int listHeight;
    /**
     * Set by release, pause and completion and cleared by play. While true, a late URL response
     * does not start playback and onPrepared leaves the thumbnail showing.
     */
    private boolean completed = false;
    private boolean fullscreen = false;
    /**
     * Becomes true once the player is prepared, so later thumbnail loads no longer resize over the
     * real video size. It is reset when the item id changes.
     */
    private boolean imageLoaded = false;
    /**
     * Zero means the size is unknown. These values come first from the thumbnail bitmap and then
     * from the prepared player.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Identifies the bound item; async URL responses compare against the value captured when they
     * started.
     */
    private int pId;
    /**
     * Start offset taken from a head video bean. It is applied once when a new path is set and
     * then reset to 0.
     */
    private int seekPosition = 0;

    /**
     * Static, so it is shared by every instance. Only setHeadVideo reads it, and only when its own
     * autoplay argument is true.
     */
    public static boolean autoPlay = true;  //默认值：自动播放

    /**
     * Set when the fullscreen screen closes, cleared when a page binds a bean.
     */
    public static boolean videoSuspended;

    private DisplayImageOptions imageOptions;
    private ImageView fullscreenButton;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The argument says whether the controller is showing now, so true hides it. The posted type 1
     * event carries that flag for subscribers on the application bus.
     */
    public void showController(boolean isControllorShowing) {
        if (isControllorShowing) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
        FullscreenEvent fullscreenEvent = new FullscreenEvent();
        fullscreenEvent.type = 1;
        fullscreenEvent.hidden = isControllorShowing;
        sfApplication.postEvent(fullscreenEvent);
    }

    /**
     * A new id stops and releases the old player and clears imageLoaded; rebinding the same id
     * keeps the player. Example: mautoplay true with autoPlay false leaves only the thumbnail,
     * while mautoplay false always tries to play.
     */
    public void setHeadVideo(HeadVideoUrlBean videoUrlBean, boolean mautoplay) {
        int oldId = pId;
        pId = videoUrlBean.getmId();
        imageUrl = videoUrlBean.getmUrl();
        videoUrl = videoUrlBean.getVideoUrl();
        nickname = videoUrlBean.getGirlName();
        beautyId = videoUrlBean.getGirlId();
        if (oldId != pId) {
            stopPlayback();
            release();
            imageLoaded = false;
        }
        showThumbnail();

        fullscreenButton.setImageResource(R.drawable.video_dialog_full);
        seekPosition = videoUrlBean.getVideoCurrentPosition();
        if (mautoplay == true) {
            if (autoPlay == true) {
                playWithNetworkCheck();
            }
        } else {
            playWithNetworkCheck();
        }

    }

    /**
     * Uses the same id-change reset as setHeadVideo but never starts playback; the play button
     * starts it. The int beauty id is kept as a string for the fullscreen launch.
     */
    public void setData(VideoBean videoBean) {
        int oldId = pId;
        this.videoBean = videoBean;
        pId = videoBean.getP_id();
        imageUrl = videoBean.getImg();
        videoUrl = videoBean.getVideoUrl();
        nickname = videoBean.getNickname();
        beautyId = Integer.toString(videoBean.getBeauty_id());
        if (oldId != pId) {
            stopPlayback();
            release();
            imageLoaded = false;
        }
        showThumbnail();

        // A bound videoBean makes the fullscreen button open FullscreenActivity instead of
        // toggling in place.
        fullscreenButton.setImageResource(R.drawable.video_dialog_expand);
    }

    /*
     * 列表尺寸变化时，按已知的视频尺寸重新调整大小
     * */
    public void setListSize(int width, int height) {
        // Only a real size change does anything, and resizing waits until video or thumbnail
        // dimensions are known.
        if (width != listWidth || height != listHeight) {
            listWidth = width;
            listHeight = height;
            if (videoWidth != 0 && videoHeight != 0) {
                resizeToVideo(videoWidth, videoHeight);
            }
        }
    }

    public void setListPosition(int listPosition) {
    }

    /*
    * 按当前id请求视频地址，返回时id未变才使用结果
    * */
    private void getVideoUrl() {
        loadingBar.setVisibility(VISIBLE);
        // The id is captured so that a response arriving after the view was rebound to another
        // item is ignored.
        final int oldId = pId;
        new VideoUrlRequest(pId, new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String videoUrl) {
                if (oldId == pId) {
                    VideoView.this.videoUrl = videoUrl;
                    // The URL is written back to the bean, so binding the same bean again skips
                    // this request.
                    if (videoBean != null)
                        videoBean.setVideoUrl(videoUrl);
                    // If the view was paused or released while waiting, the URL is kept but
                    // playback is not started.
                    if (completed)
                        return;
                    if (!TextUtils.isEmpty(videoUrl)) {

                        play();

                    } else {
                        // An empty URL shows a toast and returns the view to its thumbnail state.
                        Toast.makeText(getContext(), R.string.video_url_null, Toast.LENGTH_SHORT).show();
                        stopPlayback();
                    }
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                if (oldId == pId) {
                    stopPlayback();
                }
            }
        }).post();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Resetting the view before loading stops a recycled view from showing the previous item's
        // image while the new one loads.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        imageOptions = builder.build();

        videoView = (BaseVideoView) findViewById(R.id.videoView);
        videoView.setCanTogMediaController(false);
        mediaController = (MediaControllerFrame) findViewById(R.id.mediacontroller_frame);
        thumbnail = (ImageView) findViewById(R.id.video_img);
        playButton = (ImageView) findViewById(R.id.video_play);
        loadingBar = (ProgressBar) findViewById(R.id.video_loading);
        fullscreenButton = (ImageView) mediaController.findViewById(R.id.mediacontroller_fullscreen);
        // Links the player and the controller both ways so each can drive the other.
        videoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(videoView);

        // Touches on the controller stop the parent from intercepting them, so a scrolling
        // container does not take seek drags. Returning true consumes the touch.
        mediaController.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
        playButton.setOnClickListener((View.OnClickListener) this);
        fullscreenButton.setOnClickListener(this);
        thumbnail.setOnClickListener(this);
        // Tapping the view toggles the controller only while video is playing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null && mediaController != null && videoView.isPlaying()) {
                    if (mediaController.isShowing()) {
                        showController(true);
                    } else {
                        showController(false);
                    }
                }
            }
        });
        bindPlayerListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering on the bus lets onEventMainThread receive network changes; the view
        // unregisters on detach.
        sfApplication.registerBus(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sfApplication.unregisterBus(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_play) {
            /*
           * 视频播放之前的那个界面可点播放
           * */
            if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
            } else {
                play();
            }
        } else if (id == R.id.mediacontroller_fullscreen) {
            // With a bound bean, playback pauses and FullscreenActivity receives the current
            // position and whether it was playing. Without a bean, the icon flips and a type 2
            // event is posted for a listener to change the layout.
            if (videoBean != null) {
                boolean wasPlay = false;
                if (videoView.isPlaying()) {
                    pause();
                    mediaController.hide();
                    wasPlay = true;
                }
                FullscreenActivity.launchVideo(v.getContext(), beautyId, nickname, imageUrl, videoUrl, pId, videoView.getCurrentPosition(), wasPlay);
            } else {
                // The icon is chosen before the flag flips: from normal it shows the small icon
                // and fullscreen becomes true.
                fullscreenButton.setImageResource(fullscreen ? R.drawable.video_dialog_full : R.drawable.video_dialog_small);
                fullscreen = !fullscreen;
                FullscreenEvent fullscreenEvent0 = new FullscreenEvent();
                fullscreenEvent0.type = 2;
                sfApplication.postEvent(fullscreenEvent0);
            }
        } else if (id == R.id.video_img) {
            if (mediaController.isShowing()) {
                showController(true);
            } else {
                showController(false);
            }
        }
    }

    /**
     * The parent must already be laid out. Portrait fills the parent's width: a 1080-wide parent
     * and a 640x360 video give 1080x607. Landscape uses the parent's smaller side as the height: a
     * 1920x1080 parent gives 1080 high and 1920 wide.
     */
    private void resizeToVideo(int videoWidth, int videoHeight) {
        View pv = (View) getParent();
        int parentWidth = pv.getWidth();
        int parentHeight = pv.getHeight();
        int newWidth;
        int newHeight;
        int currentOrientation = getResources().getConfiguration().orientation;
        boolean portrait = (currentOrientation == Configuration.ORIENTATION_PORTRAIT);
        if (portrait) {
            newWidth = parentWidth;
            newHeight = (int) (((float) newWidth / videoWidth) * videoHeight);
        } else {
            newHeight = Math.min(parentWidth, parentHeight);
            newWidth = (int) (((float) newHeight / videoHeight) * videoWidth);
        }
        // A zero result, such as when the parent has no size yet, leaves the layout unchanged.
        if (newWidth != 0 && newHeight != 0) {
            ViewGroup.LayoutParams layoutParams;
            layoutParams = getLayoutParams();
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Setting completed first keeps a pending URL response from starting playback after release.
     */
    public void release() {
        completed = true;
        if (videoView != null) {
            videoView.release(true);
        }
    }

    /**
     * Pauses the player and restores the thumbnail and play button. completed keeps a later
     * prepare from hiding them again.
     */
    public void pause() {
        completed = true;
        if (videoView != null) {
            videoView.pause();
        }
        stopPlayback();
    }

    /**
     * Used only when the player already has a prepared source, so it resumes without reloading.
     */
    private void startPlayback() {
        thumbnail.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
        videoView.setScreenOnWhilePlaying(true);
        videoView.start();
    }

    /**
     * Changes only visibility and the screen-on flag; callers pause or release the player
     * themselves.
     */
    private void stopPlayback() {
        mediaController.hide();
        loadingBar.setVisibility(INVISIBLE);
        playButton.setVisibility(VISIBLE);
        thumbnail.setVisibility(VISIBLE);
        if (videoView != null) {
            videoView.setScreenOnWhilePlaying(false);
        }
    }

    private void showThumbnail() {
        playButton.setVisibility(VISIBLE);
        thumbnail.setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        // An empty image URL clears the thumbnail instead of loading.
        if (TextUtils.isEmpty(imageUrl)) {
            thumbnail.setImageBitmap(null);
        } else {
            ImageLoader.getInstance().displayImage(imageUrl, thumbnail, imageOptions, new LoadingCompleteListener() {
                @Override
                public void onLoadingComplete(String source, View view, Bitmap resultBitmap) {
                    // The bitmap size is used only before the player reports real dimensions, and
                    // only if the load is for the current imageUrl, so a late load for the
                    // previous item is ignored.
                    if ((!imageLoaded) && source.equals(imageUrl)) {
                        videoWidth = resultBitmap.getWidth();
                        videoHeight = resultBitmap.getHeight();
                        resizeToVideo(videoWidth, videoHeight);
                    }
                }
            });
        }
    }

    private void bindPlayerListeners() {
        videoView.setOnPreparedListener(new MediaPlayerWrapper.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerWrapper mediaPlayer) {
                // Callbacks from a data source other than the current URL are stale, so they are
                // only logged.
                if (videoUrl != null && videoUrl.equals(mediaPlayer.getDataSource())) {
                    imageLoaded = true;
                    videoWidth = mediaPlayer.getVideoWidth();
                    videoHeight = mediaPlayer.getVideoHeight();
                    // Portrait video hides the fullscreen button; for example 720x1280 gives GONE.
                    fullscreenButton.setVisibility(videoWidth < videoHeight ? GONE : VISIBLE);
                    resizeToVideo(videoWidth, videoHeight);
                    // If the user paused before preparation finished, the thumbnail stays visible.
                    if (!completed) {
                        thumbnail.setVisibility(GONE);
                        loadingBar.setVisibility(GONE);
                    }
                } else {
                    Log.e("cdc", "VideoView2 onPreparedChanged mVideoPlayUrl=  " + videoUrl + "  dataSource=  " + mediaPlayer.getDataSource());
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayerWrapper.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayerWrapper mediaPlayer) {
                // Completion counts only for the current source; it marks the view completed and
                // shows the thumbnail again.
                if (videoUrl != null && videoUrl.equals(mediaPlayer.getDataSource())) {
                    completed = true;
                    stopPlayback();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayerWrapper.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayerWrapper mediaPlayer, int what, int extra) {
                // Errors from the current source are handled here and reported with true; others
                // return false as unhandled.
                if (videoUrl != null && videoUrl.equals(mediaPlayer.getDataSource())) {
                    stopPlayback();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Without a URL, play fetches one, and a successful response calls play again. A player
     * already in playback state resumes. Otherwise the path is set and started, with the loading
     * bar shown until prepare, and any pending seek offset is used once.
     */
    public void play() {
        completed = false;
        playButton.setVisibility(GONE);
        if (TextUtils.isEmpty(videoUrl)) {
            getVideoUrl();
        } else {
            if (videoView != null) {
                if (videoView.isInPlaybackState()) {
                    startPlayback();
                } else {
                    loadingBar.setVisibility(VISIBLE);
                    videoView.setVideoPath(videoUrl);
                    videoView.start();
                    if ((seekPosition > 0)) {
                        videoView.setSeekWhenPrepared(seekPosition);
                        seekPosition = 0;
                    }
                }
            }
        }

    }

    /**
     * With no network available it shows a toast and does not play.
     */
    public void playWithNetworkCheck() {
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
        } else {
            this.play();
        }
    }

    public Bitmap getTextureBitmap() {
        // Returns null while the thumbnail covers the video, because no frame is on screen then.
        if (thumbnail.getVisibility() == View.VISIBLE || videoView == null) {
            return null;
        }
        return videoView.getTextureBitmap();
    }

    /**
     * Called through the application bus while attached; losing connectivity pauses playback, and
     * regaining it does not resume.
     */
    public void onEventMainThread(ConnectChangeReceiver.NetworkChangeEvent event) {
        if (!event.isConnected()) {
            pause();
        }
    }
}
