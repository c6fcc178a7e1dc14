package com.zenvidor.hongyan.android.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvidor.hongyan.android.download.manager.DownloadManager;
import com.zenvidor.hongyan.android.downloader.core.DownloadTask;

/**
 * Receives ACTION_CLIENT_UPDATE intents with the DownloadTask in the "data" extra and starts the
 * download through the app's DownloadManager.
 */
public class DownloadService extends Service {

    public static final String ACTION_CLIENT_UPDATE = "com.zenvidor.hongyan.android.downloader.clientupdate";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CLIENT_UPDATE.equals(intent.getAction())) {
            final DownloadTask task = (DownloadTask) intent.getSerializableExtra("data");
            if (task != null) {
                // Leaves the main thread: starting a task may wait on the manager's lock.
                new Thread(() -> DownloadManager.getInstance().startDownload(task)).start();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
