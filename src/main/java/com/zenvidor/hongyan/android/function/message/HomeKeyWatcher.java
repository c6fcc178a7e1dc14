/*
 * Turns the system's close-system-dialogs broadcast into home and recent-apps callbacks.
 * startWatching registers one receiver on the given context and stopWatching unregisters it. The
 * pair must be balanced on that same context, and the watcher can be started again after a stop.
 * The listener is read each time a broadcast arrives, so it may be set or replaced at any point.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports presses of the home and recent-apps keys, which reach apps only as the system's
 * close-system-dialogs broadcast with reason "homekey" or "recentapps".
 */
public class HomeKeyWatcher {
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    public interface HomeKeyListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    private final Context context;
    private HomeKeyListener listener;
    private BroadcastReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomeKeyListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void startWatching() {
        // A second start would register another receiver and lose the reference to the first one,
        // leaving a receiver that stopWatching could never unregister.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // Broadcasts with any other reason, or with none, are ignored, as is everything
                // while no listener is set.
                if (listener == null || reason == null) {
                    return;
                }
                if (REASON_HOME_KEY.equals(reason)) {
                    listener.onHomePressed();
                } else if (REASON_RECENT_APPS.equals(reason)) {
                    listener.onRecentAppsPressed();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatching() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a repeated stop a no-op and lets startWatching register
            // again.
            receiver = null;
        }
    }
}
