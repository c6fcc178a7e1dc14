package com.zenvidor.hongyan.android.function.message;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.zenvidor.hongyan.android.utils.network.NotificationHelper;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Each screen's way of showing a message that arrives while it is on top: the overlay card
 * (MessageNotificationWindow) when the app may draw over other apps, a system notification
 * otherwise.
 */
public class MessageNotifier {
    private Activity activity;
    private boolean overlayShown;

    public MessageNotifier(Activity activity) {
        this.activity = activity;
    }

    public void showNotification(final Message message) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            MessageNotificationWindow.getInstance().showRongMessage(message);
            overlayShown = true;
        } else {
            final Activity shownBy = activity;
            ImUserInfoProvider.whenKnown(message.getSenderUserId(), new ImUserInfoProvider.Callback() {
                @Override
                public void onUserInfo(UserInfo userInfo) {
                    NotificationHelper.getInstance(shownBy).showMessage(message, MessageManager.userInfoOf(message.getSenderUserId(), userInfo));
                }
            });
        }
    }

    /**
     * Takes back what this screen showed: the overlay card and the message notifications.
     */
    public void clear() {
        if (overlayShown) {
            MessageNotificationWindow.getInstance().dismiss();
            overlayShown = false;
        }
        if (activity != null) {
            NotificationHelper.getInstance(activity).clearNotifications();
        }
    }

    public void release() {
        activity = null;
    }
}
