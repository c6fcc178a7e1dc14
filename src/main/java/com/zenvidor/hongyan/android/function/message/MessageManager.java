package com.zenvidor.hongyan.android.function.message;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.MessageDismissEvent;
import com.zenvidor.hongyan.android.function.message.bean.ReceivedMessageEvent;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.utils.network.NotificationHelper;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Takes the private messages and pushes the receivers let through and brings them to the user: on
 * a locked screen as LockedMsgNotificationActivity, in the background as a system notification,
 * and in the foreground as an event for the current screen (a wake-up or online notice, extension
 * type 9, opens the online popup, once per host; anything else is a ReceivedMessageEvent that the
 * screen may show). A push (the app is not connected) shows as the overlay card where the app may
 * draw over other apps.
 */
public class MessageManager {
    private static MessageManager instance;

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * May be called from the IM receive thread; the work runs on the main thread.
     */
    public void saveMessage(final Message message) {
        sfApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Context context = sfApplication.getContext();
                if (isScreenLocked(context)) {
                    showLocked(context, "message", message);
                } else if (sfApplication.getInstance().isInBackground()) {
                    ImUserInfoProvider.whenKnown(message.getSenderUserId(), new ImUserInfoProvider.Callback() {
                        @Override
                        public void onUserInfo(UserInfo userInfo) {
                            NotificationHelper.getInstance(context).showMessage(message, userInfoOf(message.getSenderUserId(), userInfo));
                        }
                    });
                } else if (message.getContent() instanceof ExtentionMessage
                        && ((ExtentionMessage) message.getContent()).getType() == 9) {
                    showOnlineNotice(context, message);
                } else {
                    sfApplication.postEvent(new ReceivedMessageEvent(message));
                }
            }
        });
    }

    /**
     * A push arrives while the app is not connected, so it is shown outside the app's screens.
     */
    public void saveMessage(final PushNotificationMessage message) {
        sfApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Context context = sfApplication.getContext();
                if (isScreenLocked(context)) {
                    showLocked(context, "pushMessage", message);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
                    MessageNotificationWindow.getInstance().showPushMessage(message);
                } else {
                    ImUserInfoProvider.whenKnown(message.getSenderId(), new ImUserInfoProvider.Callback() {
                        @Override
                        public void onUserInfo(UserInfo userInfo) {
                            NotificationHelper.getInstance(context).showPushMessage(message, userInfoOf(message.getSenderId(), userInfo));
                        }
                    });
                }
            }
        });
    }

    /**
     * A host's wake-up or online notice pops up once per host (ContactedBeautyCache keeps the hosts
     * shown).
     */
    private static void showOnlineNotice(Context context, final Message message) {
        ExtentionValue.WakeUpOrOnlineValueBean value = ExtentionValue.parse(
                ((ExtentionMessage) message.getContent()).getMsgInfo(), ExtentionValue.WakeUpOrOnlineValueBean.class);
        if (value == null) {
            return;
        }
        ContactedBeautyCache.getInstance(context).checkExists(value.getBeautyId(), new ContactedBeautyCache.IdCheckCallback() {
            @Override
            public void onResult(String beautyId, boolean contacted) {
                if (!contacted) {
                    ContactedBeautyCache.getInstance(sfApplication.getContext()).addIds(beautyId);
                    MessageDismissEvent event = new MessageDismissEvent();
                    event.setShow(true);
                    event.setData(message);
                    sfApplication.postEvent(event);
                }
            }
        });
    }

    private static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    private static void showLocked(Context context, String extraName, Parcelable message) {
        Intent intent = new Intent(context, LockedMsgNotificationActivity.class);
        intent.putExtra(extraName, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The notification needs a name and a portrait; an unknown sender shows their id and none.
     */
    static UserInfo userInfoOf(String userId, UserInfo userInfo) {
        return userInfo != null && userInfo.getPortraitUri() != null ? userInfo : new UserInfo(userId,
                userInfo != null ? userInfo.getName() : userId, Uri.EMPTY);
    }
}
