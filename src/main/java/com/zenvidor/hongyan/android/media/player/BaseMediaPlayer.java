/*
 * Wraps MediaPlayer with a tracked state so that start and pause calls made during a seek or
 * buffering stall are held back instead of reaching the player. state is what the player is doing
 * now and targetState what the caller last asked for. seekTo and a buffering-start info event both
 * put state into SEEK_TO, and the seek-complete and buffering-end callbacks call restoreState to
 * apply the remembered target. Each internal MediaPlayer callback updates state first and then
 * forwards to the optional MediaPlayerListener. prepareVideo resets the player and starts an
 * asynchronous prepare of a new source.
 */
package com.zenvidor.hongyan.android.media.player;

import android.media.MediaPlayer;

import com.zenvidor.hongyan.android.log.Logger;

import java.io.IOException;

public class BaseMediaPlayer extends MediaPlayer {
    private static final String TAG = "BaseMediaPlayer";

    public enum PlayerState {
        /**
         * The codes follow declaration order and serve fromCode, which copies one state into
         * another field.
         */
        IDLE(0), PREPAREING(1), PREPAREED(2), PLAYING(3), SEEK_TO(4), PAUSE(5), STOP(6), ERROR(7), COMPLETE(8);
        private int code;

        PlayerState(int code) {
            this.code = code;
        }

        /**
         * Returns the state whose code matches, falling back to IDLE for an unknown code.
         */
        static PlayerState fromCode(int code) {
            for (PlayerState state : values()) {
                if (code == state.getCode()) {
                    return state;
                }
            }
            return IDLE;
        }

        int getCode() {
            return code;
        }
    }

    /**
     * What the player is doing now; SEEK_TO also stands for a buffering stall.
     */
    private PlayerState state = PlayerState.IDLE;
    /**
     * The state the caller last requested, applied by restoreState once a seek or stall ends.
     */
    private PlayerState targetState = PlayerState.IDLE;

    private MediaPlayerListener listener;

    public BaseMediaPlayer() {
        // Field initialisers run before this body, so the listener objects registered here already
        // exist.
        bindListeners(this);
    }

    @Override
    public void pause() throws IllegalStateException {
        // During a seek or stall only the target is recorded, and restoreState performs the real
        // pause later.
        if (state != PlayerState.SEEK_TO) {
            Logger.info(TAG, "pause");
            super.pause();
            state = PlayerState.PAUSE;
        }
        targetState = PlayerState.PAUSE;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void reset() {
        Logger.info(TAG, "reset");
        super.reset();
        // targetState is left as it was.
        state = PlayerState.IDLE;
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Logger.info(TAG, "seekTo");
        super.seekTo(msec);
        // Example: while playing, seekTo(5000) stores PLAYING as target; a second seek before the
        // first completes keeps that target instead of storing SEEK_TO.
        if (state != PlayerState.SEEK_TO) {
            targetState = PlayerState.fromCode(state.getCode());
        }
        state = PlayerState.SEEK_TO;
    }

    @Override
    public void start() throws IllegalStateException {
        if (state != PlayerState.SEEK_TO) {
            Logger.info(TAG, "start");
            super.start();
            state = PlayerState.PLAYING;
        }
        targetState = PlayerState.PLAYING;
    }

    @Override
    public void stop() throws IllegalStateException {
        Logger.info(TAG, "stop");
        // Skips the underlying stop when already stopped but still records STOP.
        if (state != PlayerState.STOP) {
            super.stop();
        }
        state = PlayerState.STOP;
    }

    private void startPreparing(String src) {
        try {
            Logger.info(TAG, "ooooo--prefaredVideo()----" + src);
            setDataSource(src);
            prepareAsync();
            // Set only after prepareAsync returns; if setDataSource or prepareAsync throws, the
            // exception is caught here and state stays IDLE from the preceding reset.
            state = PlayerState.PREPAREING;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PlayerState getState() {
        return state;
    }

    public void prepareVideo(String path) throws IllegalArgumentException, SecurityException, IllegalStateException,
            IOException {

        Logger.info(TAG, "ooooo--preparedVideoAsync:  " + path);

        // setDataSource is only accepted in the idle state, so the player is reset first.
        reset();

        startPreparing(path);
    }

    private void bindListeners(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
    }

    private MediaPlayer.OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.verbose(TAG, "onPrepared");
            state = PlayerState.PREPAREED;
            if (listener != null) {
                listener.onPrepared(mp);
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener =
            new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Logger.verbose(TAG, "onBufferingUpdate");
                    if (listener != null) {
                        listener.onBufferingUpdate(mp, percent);
                    }
                }
            };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.verbose(TAG, "onError");
            state = PlayerState.ERROR;
            if (listener != null) {
                return listener.onError(mp, what, extra);
            }
            // Returning false lets MediaPlayer go on to call the completion listener, which
            // replaces ERROR with COMPLETE.
            return false;
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Logger.info(TAG, "buffering start");
                    // Reusing SEEK_TO makes start and pause only record their target while the
                    // stall lasts; targetState is not touched.
                    state = PlayerState.SEEK_TO;
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Logger.info(TAG, "buffering end");
                    restoreState();
                    break;
            }
            if (listener != null) {
                return listener.onInfo(mp, what, extra);
            }
            return false;
        }
    };

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener =
            new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Logger.info(TAG, "onSeekComplete");
                    restoreState();
                    if (listener != null) {
                        listener.onSeekComplete(mp);
                    }
                }
            };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    Logger.verbose(TAG, "onVideoSizeChanged");
                    if (listener != null) {
                        listener.onVideoSizeChanged(mp, width, height);
                    }
                }
            };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.info(TAG, "onCompletion");
            state = PlayerState.COMPLETE;
            targetState = PlayerState.COMPLETE;
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }
    };

    private void restoreState() {
        // Trace: seekTo while playing, then pause() mid-seek, sets the target to PAUSE; on
        // completion state becomes PAUSE and pause() now calls the real pause because state is no
        // longer SEEK_TO. Targets other than the three below only set state.
        state = PlayerState.fromCode(targetState.getCode());

        if (targetState == PlayerState.PLAYING) {
            start();
        } else if (targetState == PlayerState.PAUSE) {
            pause();
        } else if (targetState == PlayerState.COMPLETE) {
            // pause() sets both fields to PAUSE, so they are put back to COMPLETE afterwards.
            pause();
            state = PlayerState.COMPLETE;
            targetState = PlayerState.COMPLETE;
        }
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }
}
