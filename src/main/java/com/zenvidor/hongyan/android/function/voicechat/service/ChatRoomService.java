/*
 * Runs as a foreground service that takes two kinds of command, sent by startWithStatus and
 * startWithNotification. The "channel" extra picks whether onStartCommand updates the floating
 * room window or the ongoing status-bar notification. Both branches read the room state from the
 * Bundle held by the application object, so a caller must store it there before starting the
 * service for anything to be shown. The RoomFloatWindow lives in a static field created in
 * onCreate, so the static helpers reach it from anywhere once the service exists; before that they
 * do nothing or report false. The same id 12321 is used for the foreground start, the room
 * notification and both cancels.
 */
package com.zenvidor.hongyan.android.function.voicechat.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.function.voicechat.RoomFloatWindow;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.utils.ServiceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;

public class ChatRoomService extends Service {
    /**
     * Static so the static helpers can reach it without a service reference; a new window replaces
     * it each time onCreate runs.
     */
    private static RoomFloatWindow voiceChat;
    /**
     * Per-instance flag, so the permission toast appears at most once while this service instance
     * lives.
     */
    private boolean permissionWarned = false;


    /**
     * Restores the window from the saved bundle only when showStatus is set and a bundle exists;
     * otherwise a window that is showing is removed, with removeFloatView getting true when quit
     * is false. For example, showStatus true with a null bundle falls through to the removal
     * branch.
     */
    private void applyVoiceState(boolean showStatus, boolean quit, Bundle bundle) {
        if (showStatus && bundle != null) {
            voiceChat.restoreFromBundle(bundle);
        } else if (voiceChat.isShowing()) {
            voiceChat.removeFloatView(!quit);
        }
    }

    /**
     * Delegates to the shared window and does nothing before onCreate has created it.
     */
    public static void pauseVoiceChat() {
        if (voiceChat != null) {
            voiceChat.exitRoom();
        }
    }

    public static void resumeVoiceChat() {
        if (voiceChat != null) {
            voiceChat.unregisterEvents();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        voiceChat = new RoomFloatWindow(getApplicationContext());
        // Also called in onStartCommand, so every start request puts the service in the foreground
        // again.
        ServiceUtils.startForegroundWithChannel(this, 12321);
    }

    @Override
    public void onDestroy() {
        // Removes the notification that updateNotification posts under the same id.
        super.onDestroy();
        (NotificationManagerCompat.from(this)).cancel(12321);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceUtils.startForegroundWithChannel(this, 12321);
        // The bundle may be null; each branch checks it before use.
        Bundle bundle = ((sfApplication) getApplication()).getBundle();
        // A missing channel defaults to 0, the window branch; any value other than 0 or 1 does
        // nothing but keep the service in the foreground.
        int currentChannel = intent.getIntExtra("channel", 0);
        switch (currentChannel) {
            case 0:
                applyVoiceState(intent.getBooleanExtra("show_status", false), intent.getBooleanExtra("quit", false), bundle);
                break;
            case 1:
                updateNotification(intent.getBooleanExtra("show_notification", false), bundle);
                break;
            default:
                break;
        }
        // Asks the system to restart the service with the last intent if its process is killed, so
        // the last command is replayed.
        return START_REDELIVER_INTENT;
    }

    // 状态栏通知
    private void updateNotification(boolean showNotification, Bundle bundle) {
        // Posts the notification only when it is requested and a bundle is available; every other
        // case cancels it.
        if (showNotification && bundle != null) {
            // 若notification permission被拒，发Toast提醒一次
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled() && !permissionWarned) {
                ToastUtils.showToast(getString(R.string.text_notification_permission));
                permissionWarned = true;
            }

            // The bean may be absent from the bundle, in which case the title and text are empty
            // strings.
            ChatRoomDetailBean detailBean = (ChatRoomDetailBean) bundle.getSerializable("room_detail_bean");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()
                    , "room");
            builder.setSmallIcon(R.drawable.hongyan_icon);
            builder.setContentTitle(detailBean == null ? "" : detailBean.getRoom_name());
            builder.setContentText(detailBean == null ? "" : detailBean.getOwner_nickname());
            // A tap reopens ChatRoomActivity with the room bean, the floatview_resume flag and
            // pos_num from the bundle, which is 0 when the key is absent.
            Intent fromRoomIntent = new Intent(this, ChatRoomActivity.class);
            fromRoomIntent.putExtra("room_detail_bean", detailBean);
            fromRoomIntent.putExtra("floatview_resume", true);
            fromRoomIntent.putExtra("pos_num", bundle.getInt("pos_num"));
            // With request code 0 and FLAG_UPDATE_CURRENT, each call updates the extras of the
            // same pending intent instead of creating another.
            PendingIntent intent = PendingIntent.getActivity(this, 0
                    , fromRoomIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(intent);
            builder.setVibrate(new long[]{0});
            // Ongoing keeps the notification from being swiped away by the user.
            builder.setOngoing(true);
            Notification notification = builder.build();
            (NotificationManagerCompat.from(this)).notify(12321, notification);
        } else {
            (NotificationManagerCompat.from(this)).cancel(12321);
        }
    }

    /**
     * 显示悬浮窗
     */
    public static void startWithStatus(Context context, boolean showStatus, boolean quit) {
        // Channel 0 routes this intent to applyVoiceState in onStartCommand.
        Intent intent = new Intent(context, ChatRoomService.class);
        intent.putExtra("show_status", showStatus);
        intent.putExtra("quit", quit);
        intent.putExtra("channel", 0);
        ServiceUtils.startServiceCompat(context, intent);
    }

    /**
     * 显示通知栏
     */
    public static void startWithNotification(Context context, boolean showNotification) {
        // Channel 1 routes this intent to updateNotification in onStartCommand.
        Intent intent = new Intent(context, ChatRoomService.class);
        intent.putExtra("show_notification", showNotification);
        intent.putExtra("channel", 1);
        ServiceUtils.startServiceCompat(context, intent);
    }

    /**
     * Passes the flag straight to removeFloatView; it has no effect until onCreate has created the
     * window.
     */
    public static void setVoiceEnabled(boolean isEnable) {
        if (voiceChat != null)
            voiceChat.removeFloatView(isEnable);
    }

    public static boolean isVoiceActive() {
        // False before the window exists as well as when it is hidden.
        return voiceChat != null && voiceChat.isShowing();
    }
}
