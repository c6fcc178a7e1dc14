/*
 * Plays one source on a TextureView through a MediaPlayerWrapper that is made on first need and
 * reports back through the MediaPlayerListener methods here. A start() or seekTo() that arrives
 * before preparation is stored in playWhenPrepared or seekWhenPrepared. onPrepared replays them,
 * seeking first and then starting, before the outside prepared listener runs. The Surface follows
 * the texture: it is made when the texture becomes available, handed to whichever player exists,
 * and detached and released when the texture is destroyed. After release(), the next call to
 * player() builds a fresh player.
 */
package com.zenvidor.hongyan.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import com.zenvidor.hongyan.android.media.player.MediaPlayerListener;

/**
 * Video surface with its own {@link MediaPlayerWrapper}. start() before the source is prepared
 * starts playback once it is; setSeekWhenPrepared seeks then.
 */
public class BaseVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayerListener, MediaController.MediaPlayerControl {

    /**
     * Null until first needed and again after release. Code that needs a player goes through
     * player(); code that only queries checks isInPlaybackState first.
     */
    private MediaPlayerWrapper player;
    private Surface surface;
    private MediaControllerFrame mediaController;
    private boolean canTogMediaController = true;
    private boolean prepared;
    private boolean playWhenPrepared;
    /**
     * Pending seek target in milliseconds. Because onPrepared seeks only when the value is above
     * 0, a value of 0 means no pending seek.
     */
    private int seekWhenPrepared;
    private MediaPlayerWrapper.OnPreparedListener onPreparedListener;
    private MediaPlayerWrapper.OnCompletionListener onCompletionListener;
    private MediaPlayerWrapper.OnErrorListener onErrorListener;

    public BaseVideoView(Context context) {
        super(context);
        // Each constructor registers the view as its own texture listener, so the Surface
        // callbacks arrive no matter how the view was built.
        setSurfaceTextureListener(this);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    private MediaPlayerWrapper player() {
        if (player == null) {
            player = new MediaPlayerWrapper();
            player.setListener(this);
            // Attaches a Surface that already exists, because onSurfaceTextureAvailable attaches
            // only to a player that exists when the texture appears.
            if (surface != null) {
                player.setSurface(surface);
            }
        }
        return player;
    }

    public void setVideoPath(String path) {
        // Clears the state of the previous source so an earlier start() cannot begin the new one
        // early. seekWhenPrepared is kept, so setSeekWhenPrepared may come before or after this
        // call.
        prepared = false;
        playWhenPrepared = false;
        player().setVideoPath(path);
    }

    public void setSeekWhenPrepared(int msec) {
        seekWhenPrepared = msec;
    }

    public void setOnPreparedListener(MediaPlayerWrapper.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayerWrapper.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayerWrapper.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setMediaController(MediaControllerFrame controller) {
        mediaController = controller;
    }

    /** Whether a touch on the video shows and hides the controller. */
    public void setCanTogMediaController(boolean can) {
        canTogMediaController = can;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        setKeepScreenOn(screenOn);
    }

    /** A source is prepared, so start() plays at once. */
    public boolean isInPlaybackState() {
        return player != null && prepared;
    }

    public boolean isVideoReady() {
        return isInPlaybackState();
    }

    public Bitmap getTextureBitmap() {
        return getBitmap();
    }

    /** Stops and frees the player; clearTarget also forgets a pending start. */
    public void release(boolean clearTarget) {
        if (player != null) {
            // The player is reset before it is released. After this, isInPlaybackState is false,
            // so no method calls into the null player.
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
        // With clearTarget false, a pending start and seek survive, so they apply to the next
        // source that is prepared.
        if (clearTarget) {
            playWhenPrepared = false;
            seekWhenPrepared = 0;
        }
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            player.start();
        } else {
            // Before preparation, start is only noted. For example, start() then
            // setSeekWhenPrepared(5000) then onPrepared seeks to 5 s and starts there.
            playWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
        }
        // Clears a pending start so a pause issued before preparation keeps onPrepared from
        // beginning playback.
        playWhenPrepared = false;
    }

    @Override
    public int getDuration() {
        // Returns -1 while nothing is prepared, and getCurrentPosition returns 0 in that case.
        return isInPlaybackState() ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (isInPlaybackState()) {
            player.seekTo(pos);
        } else {
            seekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0, since onBufferingUpdate keeps no value.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles the controller only on ACTION_UP with a prepared source, and consumes that
        // event. All other touches go to the default handling.
        if (canTogMediaController && mediaController != null && event.getAction() == MotionEvent.ACTION_UP
                && isInPlaybackState()) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Wraps the new texture in a Surface and keeps it, so a player made later picks it up in
        // player().
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // The player is detached before the Surface is released, so it never draws into a
            // released Surface.
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells the TextureView that nothing will render into the texture any more
        // and that the view may release it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // prepared is set first, so a start() or seekTo() made from the outside listener goes
        // straight to the player.
        prepared = true;
        // Seeking happens before starting, so playback begins at the stored position rather than
        // at the start of the source.
        if (seekWhenPrepared > 0) {
            player.seekTo(seekWhenPrepared);
            seekWhenPrepared = 0;
        }
        if (playWhenPrepared) {
            playWhenPrepared = false;
            player.start();
        }
        if (onPreparedListener != null) {
            // Hands the wrapper on rather than the raw MediaPlayer, so listeners only ever see
            // MediaPlayerWrapper.
            onPreparedListener.onPrepared(player);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(player);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // After an error, start() is queued again until a new preparation. The call reports the
        // error as handled only when the error listener exists and returns true.
        prepared = false;
        return onErrorListener != null && onErrorListener.onError(player, what, extra);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    }
}
