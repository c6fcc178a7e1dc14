/*
 * Receives the player callbacks that BaseMediaPlayer forwards after updating its own state; the
 * results of onInfo and onError go back to MediaPlayer as its handled flag.
 */
package com.zenvidor.hongyan.android.media.player;

import android.media.MediaPlayer;

public interface MediaPlayerListener {
    void onPrepared(MediaPlayer mediaPlayer);

    void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

    void onCompletion(MediaPlayer mediaPlayer);

    boolean onInfo(MediaPlayer mediaPlayer, int what, int extra);

    boolean onError(MediaPlayer mediaPlayer, int what, int extra);

    void onSeekComplete(MediaPlayer mediaPlayer);

    void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);
}
