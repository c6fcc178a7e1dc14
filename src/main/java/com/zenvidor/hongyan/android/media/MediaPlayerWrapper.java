package com.zenvidor.hongyan.android.media;

import com.zenvidor.hongyan.android.media.player.BaseMediaPlayer;

/**
 * The player of a {@link BaseVideoView}: a BaseMediaPlayer that remembers its data source, so
 * listeners can tell events of an older source apart.
 */
public class MediaPlayerWrapper extends BaseMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayerWrapper mediaPlayer);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayerWrapper mediaPlayer);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayerWrapper mediaPlayer, int what, int extra);
    }

    private String dataSource;

    /** Resets the player and prepares path asynchronously. */
    public void setVideoPath(String path) {
        dataSource = path;
        try {
            prepareVideo(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDataSource() {
        return dataSource;
    }
}
