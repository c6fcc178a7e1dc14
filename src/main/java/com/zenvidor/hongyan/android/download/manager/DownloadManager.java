package com.zenvidor.hongyan.android.download.manager;

import com.zenvidor.hongyan.android.downloader.core.DownloadTask;
import com.zenvidor.hongyan.android.transfer.record.DownloadRecorder;

/**
 * App-wide entry to the downloader: one downloader.core.DownloadManager, with tasks found by url
 * among the running, the finished and the recorded ones.
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    private final com.zenvidor.hongyan.android.downloader.core.DownloadManager manager =
            new com.zenvidor.hongyan.android.downloader.core.DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public com.zenvidor.hongyan.android.downloader.core.DownloadManager getManager() {
        return manager;
    }

    /** The task of the url: a running or finished one, else the recorded one; null if none. */
    public synchronized DownloadTask getTask(String url) {
        for (DownloadTask task : manager.getTasks()) {
            if (url.equals(task.getUrl())) {
                return task;
            }
        }
        for (DownloadTask task : manager.getFinishedTasks()) {
            if (url.equals(task.getUrl())) {
                return task;
            }
        }
        return DownloadRecorder.getInstance().get(url);
    }

    /** The task of the url restored from what is known of it, or null when it was never started. */
    public DownloadTask createTask(String url) {
        return getTask(url);
    }

    public boolean hasTask(String url) {
        return getTask(url) != null;
    }

    public boolean isDownloaded(String url) {
        return hasTask(url);
    }

    public synchronized void startDownload(DownloadTask task) {
        manager.download(task);
    }

    /** Stops the task and forgets it; its file stays. */
    public synchronized void removeTask(DownloadTask task) {
        manager.pause(task);
        manager.getTasks().remove(task);
        manager.getFinishedTasks().remove(task);
        DownloadRecorder.getInstance().remove(task);
    }
}
