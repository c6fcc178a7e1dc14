/*
 * Service whose every start command calls ServiceUtils.startForegroundWithChannel with id 12323
 * and then queues VoipManager's initRtm on ThreadManager's executor. On API 18 and up, onCreate
 * also starts CancelService, which holds the foreground with a blank notification for about 100 ms
 * and then removes it and stops itself.
 */
package com.zenvidor.hongyan.android.function.voip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zenvidor.hongyan.android.cache.ThreadManager;
import com.zenvidor.hongyan.android.utils.ServiceUtils;

import java.util.concurrent.TimeUnit;

public class AgoraService extends Service {
    /**
     * Briefly goes to the foreground with an empty notification, then removes it and stops itself.
     */
    public static class CancelService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Below API 18 nothing is shown, and the service stays started because it never calls
            // stopSelf.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                return START_STICKY;
            // The same id 2683 is cancelled in the scheduled task, so the two must match.
            startForeground(2683, new Notification.Builder(this).build());
            ThreadManager.getInstance().getScheduledExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(2683);
                    stopSelf();
                }
            }, 100, TimeUnit.MILLISECONDS);
            return super.onStartCommand(intent, flags, startId);
        }
    }


    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= 18) {
            ServiceUtils.startServiceCompat(this, CancelService.class);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; //无需返回IBind实例
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on each start command, before the RTM setup is queued.
        ServiceUtils.startForegroundWithChannel(this, 12323);
        ThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Each start command queues one more initRtm call.
                VoipManager.getInstance().initRtm();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

}
