/*
 * Shows one beauty user's video full screen. onCreate finds the views, binds the player listeners
 * and requests the video detail for the uid passed in the BEAUTYUID_MEDIA extra. A successful
 * reply fills the question line, cover and avatar, and when the URL is set and a network is
 * available it starts play(). play() fetches the detail again if no URL is known yet; otherwise it
 * points the BaseVideoView at the URL and starts it, and the cover is hidden once the player
 * reports it is prepared. onPause stores the position and onResume replays from it, while the chat
 * button turns the detail into a BeautyItemBean for a call request.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.function.detail.bean.BeautyAuthVideoDetailBean;
import com.zenvidor.hongyan.android.function.detail.request.VideoDetailLoader;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.media.BaseVideoView;
import com.zenvidor.hongyan.android.media.MediaPlayerWrapper;
import com.zenvidor.hongyan.android.pluginupdate.PluginUpdateManager;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import de.hdodenhof.circleimageview.CircleImageView;

public class VideoGirlMediaPlayActivity extends IActivity implements View.OnClickListener {
    private BaseVideoView videoView;
    private ImageView playButton;
    private ImageView coverImage;

    private ImageView closeButton;
    private CircleImageView headerAvatar;
    private TextView chatButton;
    private TextView questionsText;
    private String videoUrl;
    private ProgressBar loadingBar;
    private int videoWidth;
    private int videoHeight;
    private boolean prepared;
    /**
     * Set by the completion listener and cleared by play(); while it is true, a prepared callback
     * leaves the cover showing.
     */
    private boolean completed = false;
    private int beautyUid;
    /**
     * Position saved by onPause from getCurrentPosition. A positive value is applied as a seek
     * once the player is prepared and is then reset to 0.
     */
    private int seekPosition = 0;
    /**
     * Created on the first fetch and reused afterwards, so every later loadVideoDetail call
     * executes the same loader with the same uid.
     */
    private VideoDetailLoader detailLoader;
    private BeautyAuthVideoDetailBean videoDetail;

    private void initView() {
        videoView = (BaseVideoView) findViewById(R.id.videoView);
        videoView.setCanTogMediaController(false);
        loadingBar = (ProgressBar) findViewById(R.id.video_loading);
        playButton = (ImageView) findViewById(R.id.video_play);
        playButton.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.iv_video_cover);
        closeButton = (ImageView) findViewById(R.id.girlvideo_close);
        headerAvatar = (CircleImageView) findViewById(R.id.header_pic);
        headerAvatar.setOnClickListener(this);
        chatButton = (TextView) findViewById(R.id.video_chat);
        chatButton.setOnClickListener(this);
        questionsText = (TextView) findViewById(R.id.girlvideo_questions_tv);
        loadingBar = (ProgressBar) findViewById(R.id.video_loading);
        closeButton.setOnClickListener(this);
        // Listeners are bound here, before any path is set, so the first prepared, completion or
        // error callback is already caught.
        bindPlayerListeners();
    }

    private void loadVideoDetail() {
        // The spinner stays visible until a reply arrives: onSuccess hides it, and onError hides
        // it through resetPlayer.
        loadingBar.setVisibility(View.VISIBLE);
        if (detailLoader == null) {
            detailLoader = new VideoDetailLoader(
                    new SecureRequest.ResponseListener<BeautyAuthVideoDetailBean>() {
                        @Override
                        public void onSuccess(BeautyAuthVideoDetailBean beautyAuthVideoDetailBean) {
                            // A reply that arrives once the activity is finishing, or that carries
                            // no body, is dropped, so no views are touched.
                            if (!isFinishing() && beautyAuthVideoDetailBean != null) {
                                videoDetail = beautyAuthVideoDetailBean;
                                beautyUid = videoDetail.getBeauty_uid();
                                loadingBar.setVisibility(View.GONE);
                                videoUrl = beautyAuthVideoDetailBean.getVideo_url();
                                String question = ": " + beautyAuthVideoDetailBean.getContent();
                                SpannableStringBuilder spannableStringBuilder
                                        = new SpannableStringBuilder(QUESTIONS + question);
                                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color
                                        .parseColor("#fb6a87"));
                                // Only the QUESTIONS prefix is coloured, and the content follows
                                // after a colon. With the four-character prefix, the span covers
                                // indices 0 to 4, and SPAN_EXCLUSIVE_INCLUSIVE would also colour
                                // any text inserted at its end.
                                spannableStringBuilder.setSpan(foregroundColorSpan, 0, QUESTIONS_COUNT,
                                        Spanned
                                                .SPAN_EXCLUSIVE_INCLUSIVE);
                                questionsText.setText(spannableStringBuilder);
                                ImageLoader.getInstance().displayImage(beautyAuthVideoDetailBean
                                        .getVideo_cover_url
                                                (), coverImage);
                                ImageLoader.getInstance().displayImage(beautyAuthVideoDetailBean
                                        .getHeader_url(), headerAvatar);
                                // An empty URL only shows a toast and leaves the play button
                                // visible. Tapping the button runs play(), which fetches the
                                // detail again.
                                if (TextUtils.isEmpty(videoUrl)) {
                                    Toast.makeText(VideoGirlMediaPlayActivity.this, "视频地址为空，无法播放！",
                                            Toast
                                                    .LENGTH_LONG).show();
                                } else {
                                    // Checks for a network and then calls play(), so the video
                                    // starts without a tap.
                                    showLoadingDialog();
                                }
                            }
                        }

                        @Override
                        public void onError(ErrorCollector errorCollector) {
                            Toast.makeText(VideoGirlMediaPlayActivity.this, "视频请求出错！", Toast
                                    .LENGTH_LONG).show();
                            // resetPlayer brings back the cover and play button, and play() with
                            // an empty URL then retries the detail request.
                            resetPlayer();
                        }
                    }, getIntent().getStringExtra("BEAUTYUID_MEDIA"));
        }
        detailLoader.execute();
    }

    /**
     * Returns the screen to its idle state: cover and play button shown, spinner hidden, and the
     * player hidden and no longer keeping the screen on. The null check covers calls made after
     * onDestroy has cleared videoView.
     */
    private void resetPlayer() {
        loadingBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
            videoView.setScreenOnWhilePlaying(false);
        }
    }

    private void bindPlayerListeners() {
        videoView.setOnPreparedListener(new MediaPlayerWrapper.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerWrapper mVideoPlayer) {
                // Callbacks are matched on the data source, so a player prepared for another URL
                // does not hide the cover; a mismatch is only logged.
                if (videoUrl != null && videoUrl.equals(mVideoPlayer.getDataSource())) {
                    prepared = true;
                    videoWidth = mVideoPlayer.getVideoWidth();
                    videoHeight = mVideoPlayer.getVideoHeight();
                    // If the video already finished, the cover and spinner stay as resetPlayer
                    // left them.
                    if (!completed) {
                        coverImage.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    }
                } else {
                    Log.e("cdc", "VideoView2 onPreparedChanged mVideoPlayUrl=  " + videoUrl + "  dataSource=  " + mVideoPlayer
                            .getDataSource());
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayerWrapper.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerWrapper mp) {
                if (videoUrl != null && videoUrl.equals(mp.getDataSource())) {
                    // completed is set before resetPlayer, so a later prepared callback keeps the
                    // cover shown until play() clears the flag.
                    completed = true;
                    resetPlayer();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayerWrapper.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayerWrapper mp, int what, int extra) {
                // Any error, whatever its codes, shows a toast and resets the screen to idle.
                Toast.makeText(VideoGirlMediaPlayActivity.this, "视频请求出错，无法播放", Toast.LENGTH_SHORT).show();
                resetPlayer();
                return true;
            }
        });
    }

    /**
     * Used when the view already reports isVideoReady. It hides the cover and spinner right away
     * instead of waiting for onPrepared, sets the path again and keeps the screen on while
     * playing.
     */
    private void startPlayback() {
        coverImage.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        videoView.setVideoPath(videoUrl);
        videoView.setScreenOnWhilePlaying(true);
        videoView.start();
        // A saved position is handed to setSeekWhenPrepared and cleared, so it is used only once.
        // For example, pausing at 12000 seeks there on the next start, and a later replay starts
        // from 0.
        if (seekPosition > 0) {
            videoView.setSeekWhenPrepared(seekPosition);
            seekPosition = 0;
        }
    }

    /**
     * The uid travels as a string extra, and loadVideoDetail reads it back under the same key.
     */
    public static void start(Context context, String bUid) {
        Intent intent = new Intent(context, VideoGirlMediaPlayActivity.class);
        intent.putExtra("BEAUTYUID_MEDIA", bUid);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_play) {//点击播放
            play();
        } else if (v.getId() == R.id.girlvideo_close) {
            onBackPressed();
        } else if (v.getId() == R.id.header_pic) {
            //直接跳转到个人详情页面
            GirlDetailActivity.start(this, Integer.toString(beautyUid));
        } else if (v.getId() == R.id.video_chat) {
            //发起与对方的通话请求
            if (videoDetail == null) {
                // Without a loaded detail there is no data for the call bean, so the tap does
                // nothing.
                return;
            }
            //拿到当前的视频详情对象，把视频详情转换成具体的通话对象bean
            BeautyItemBean data = new BeautyItemBean();
            data.setAge(videoDetail.getAge());
            data.setHeader_url(videoDetail.getHeader_url());
            data.setDistance(videoDetail.getDistance());
            data.setNickname(videoDetail.getNickname());
            // The id comes from the same detail field that onSuccess stored in beautyUid.
            data.setId(videoDetail.getBeauty_uid());
            //发起通话
            PluginUpdateManager manager = PluginUpdateManager.getInstance(getApplicationContext());
            manager.prepareBeautyCall(this, String.valueOf(beautyUid),
                    3,
                    null, 4, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videogirl_mediaplay);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
        initView();
        // The detail fetch comes after initView because its callbacks write to the views found
        // there.
        loadVideoDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the reference cleared, the null checks in resetPlayer, onPause and onResume skip
        // the player.
        videoView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video saves its position. Pausing an idle or finished video leaves
        // seekPosition as it was.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            seekPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        //从暂停位置恢复播放
        super.onResume();
        // A zero position means nothing was paused during play, so coming back to the screen does
        // not start playback by itself.
        if (videoView != null && seekPosition != 0) {
            play();
        }
    }

    public void showLoadingDialog() {
        if (!NetworkUtils2.isNetworkAvailable(VideoGirlMediaPlayActivity.this)) {
            Toast.makeText(VideoGirlMediaPlayActivity.this, R.string.error_no_network, Toast
                    .LENGTH_SHORT).show();
        } else {
            play();
        }
    }

    public void play() {
        // Clearing completed lets the next prepared callback hide the cover again.
        completed = false;
        playButton.setVisibility(View.GONE);
        // With no URL yet, play() falls back to fetching the detail. Once a URL is set, the
        // success path calls play() again through showLoadingDialog.
        if (TextUtils.isEmpty(videoUrl)) {
            loadVideoDetail();
            return;
        }
        videoView.setVisibility(View.VISIBLE);
        if (videoView != null) {
            // A ready player goes through startPlayback; otherwise the spinner shows until
            // onPrepared hides it.
            if (videoView.isVideoReady()) {
                startPlayback();
            } else {
                loadingBar.setVisibility(View.VISIBLE);
                videoView.setVideoPath(videoUrl);
                videoView.start();
                if (seekPosition > 0) {
                    videoView.setSeekWhenPrepared(seekPosition);
                    seekPosition = 0;
                }
            }
        }
    }

    private static final String QUESTIONS = "红颜小蜜";
    /**
     * Length of the prefix, used as the end index of the coloured span.
     */
    private static final int QUESTIONS_COUNT = QUESTIONS.length();
}
