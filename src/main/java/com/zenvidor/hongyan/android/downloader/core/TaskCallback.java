package com.zenvidor.hongyan.android.downloader.core;

/**
 * Events of a running download, by task id.
 */
public interface TaskCallback {

    void onFailed(String uuid);

    void onTaskFailed(String uuid);

    void onTaskFinished(String uuid);

    void onTaskStopped(String uuid);

    void onConnected(String uuid);

    /** type is one of the DownloadErrors types. */
    void onError(int type, String uuid);
}
