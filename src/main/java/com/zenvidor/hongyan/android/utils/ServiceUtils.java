/*
 * Starts services in the way Android O and later require and puts a service into the foreground
 * through the notification channel those versions need.
 */
package com.zenvidor.hongyan.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class ServiceUtils {
    /**
     * 启动服务，Android O 及以上使用 startForegroundService
     */
    public static void startServiceCompat(Context context, Class cls) {
        // SDK 26 is O; from there, a service started this way must call startForeground shortly
        // after, which startForegroundWithChannel does.
        if (Build.VERSION.SDK_INT < 26) {
            context.startService(new Intent(context, cls));
        } else {
            context.startForegroundService(new Intent(context, cls));
        }
    }

    /**
     * Same as the class-based overload but takes a prebuilt intent, so its action and extras reach
     * the service.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < 26) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
    }

    /**
     * Does nothing below O. The channel id is notifyId as text and the channel name is the
     * service's simple class name; creating a channel with an existing id does not recreate it, so
     * calling this on each start keeps a single channel.
     */
    public static void startForegroundWithChannel(Service service, int notifyId) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance with no sound, and a notification with no content set, keep the
            // foreground notice quiet.
            NotificationChannel channel = new NotificationChannel(String.valueOf(notifyId),
                    service.getClass().getSimpleName(), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service,
                    String.valueOf(notifyId));
            builder.setOnlyAlertOnce(true);
            Notification notification = builder.build();
            service.startForeground(notifyId, notification);
        }
    }
}
