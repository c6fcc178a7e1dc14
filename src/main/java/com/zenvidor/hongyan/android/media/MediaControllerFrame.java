/*
 * Shows a frame of video controls and hides it again after a delay. show() makes the frame visible
 * and keeps only one hide pending on the view's message queue, so calling it again moves the hide
 * later. hide() cancels that pending hide and sets the frame to GONE. The player is only stored
 * and returned here.
 */
package com.zenvidor.hongyan.android.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * Frame holding a video's controls (its children come from the layout). show() makes it visible
 * for a few seconds; hide() removes it at once.
 */
public class MediaControllerFrame extends FrameLayout {

    private static final int SHOW_TIMEOUT_MS = 3000;

    private MediaController.MediaPlayerControl player;
    /**
     * One shared instance, so that removeCallbacks can find and cancel the hide that was posted
     * earlier.
     */
    private final Runnable hideRunnable = this::hide;

    public MediaControllerFrame(Context context) {
        super(context);
    }

    public MediaControllerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaControllerFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
    }

    public MediaController.MediaPlayerControl getMediaPlayer() {
        return player;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Drops the earlier pending hide so only one stays queued. For example, show() at 0 s and
        // again at 2 s hides the frame at 5 s, not at 3 s.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIMEOUT_MS);
    }

    public void hide() {
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
