/*
 * Runs plugin downloads as a foreground service so they continue while the UI is gone, with at
 * most one DownloadTask at a time. The manager binds through LocalBinder, sets a callback, and
 * calls startDownload. The task reports to serviceCallback, which passes each event on to the
 * manager's callback and also refreshes or removes the progress notification. reset() must run
 * between downloads, because startDownload does nothing while a task reference is held.
 */
package com.zenvidor.hongyan.android.function.plugin.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.storage.NetworkChecker;

import java.io.File;

/**
 * 插件下载服务，以前台服务的方式在后台下载
 */

public class PluginDownloadService extends Service {

    private DownloadTask downloadTask;
    /**
     * The manager's callback. The task never holds it directly; events always pass through
     * serviceCallback, so a null callback just silences them.
     */
    private DownloadCallback callback;

    /**
     * Kept so that cleanupCanceled can still find the file after the task reference is gone.
     */
    private String pendingUrl;

    private DownloadCallback serviceCallback= new DownloadCallback() {
        @Override
        public void onFailed() {

            if (callback != null) {
                callback.onFailed();
            }

            // The notification is removed as the service stops being a foreground service.
            stopForeground(true);

        }

        @Override
        public void onPaused() {
            if (callback != null) {
                callback.onPaused();
            }
        }

        @Override
        public void onCanceled() {
            if (callback != null) {
                callback.onCanceled();
            }

            stopForeground(true);
        }

        @Override
        public void onProgress(int progress) {
            if (callback != null) {
                callback.onProgress(progress);
            }
            // The id matches the one passed to startForeground, so each update replaces the
            // foreground notification instead of adding a new one.
            getNotificationManager().notify(PluginDownloadManager.notificationId,
                    buildNotification(ResourceUtils.getString2(R.string.str_download_call_plugin), progress));

        }

        @Override
        public void onSuccess(String apkPath) {

            if (callback != null) {
                callback.onSuccess(apkPath);
            }

            stopForeground(true);

        }
    };


    public class LocalBinder extends Binder {

        public PluginDownloadService getService(){
            return PluginDownloadService.this;
        }

    }

    private LocalBinder binder = new LocalBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }


    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }


    public void startDownload(String url) {

        //只启动一个DownloadTask
        if(downloadTask==null){

            pendingUrl = url;

            if (callback != null) {
                // Without a callback no task is created and no foreground notification is shown.
                // pendingUrl is still recorded, and the toast below still appears.
                downloadTask = new DownloadTask(getApplicationContext(), serviceCallback);
                downloadTask.execute(pendingUrl);

                startForeground(PluginDownloadManager.notificationId,
                        buildNotification(ResourceUtils.getString2(R.string.str_download_call_plugin), 0));
            }

            Toast.makeText(this, ResourceUtils.getString2(R.string.str_download_call_plugin), Toast.LENGTH_SHORT).show();

        }



    }

    /**
     * Asks the task to stop at its next chunk. Its result then reaches the callback through
     * onPostExecute.
     */
    public void cancelDownload() {
        if (downloadTask!=null){

            downloadTask.cancel();

        }
    }

    //每次用完后进行销毁
    public void reset(){
        // Clearing the task is what lets startDownload accept the next URL.
        downloadTask = null;
        pendingUrl = null;
        callback = null;
    }

    /**
     * With a live task this only asks it to pause, and the task itself deletes the partial file.
     * With no task it deletes the file for pendingUrl directly, using the same name rule as
     * DownloadTask.
     */
    public void cleanupCanceled(){
        if (downloadTask != null) {
            downloadTask.pause();
        } else {
            if(pendingUrl != null){
                String filename = pendingUrl.substring(pendingUrl.lastIndexOf("/"));
                String directory = NetworkChecker.getDownloadDir(this);
                File file = new File(directory + filename);
                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(PluginDownloadService.this, "Canceled", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private NotificationManager getNotificationManager(){
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private Notification buildNotification(String title, int progress){

        NotificationCompat.Builder builder = new
                NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.hongyan_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.hongyan_icon));
        builder.setContentTitle(title);
        // At 0% the notification has no percent text and no progress bar; above 0 it shows both,
        // on a fixed scale of 100.
        if (progress > 0){
            builder.setContentText(progress + "%");
            builder.setProgress(100,progress,false);
        }
        return builder.build();

    }


}
