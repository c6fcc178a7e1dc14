/*
 * Calls fragment.refresh on the handler's thread at a fixed interval, 60 s by default, and keeps
 * that rhythm across pause and resume by remembering when it was paused.
 */
package com.zenvidor.hongyan.android.function.message.helper;

import android.content.Context;
import android.os.Handler;

import com.zenvidor.hongyan.android.function.message.ImConversationListFragment;

public class ConversationRefresher {
    private long intervalMillis;
    private ImConversationListFragment fragment;
    private Handler handler = new Handler();
    /**
     * Reposts itself after every refresh, so a single post starts a loop that runs until
     * removeCallbacks.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            fragment.refresh();
            handler.postDelayed(this, intervalMillis);
        }
    };
    private long pausedAt;

    public ConversationRefresher(Context context, ImConversationListFragment fragment) {
        this.fragment = fragment;
        scheduleDefault();
    }

    private void scheduleDefault() {
        setIntervalMillis(60 * 1000);
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * Each call adds another pending post of the same runnable; pause removes all of them.
     */
    public void startRefresh() {
        handler.post(refreshTask);
    }

    /**
     * With a 60000 ms interval: paused 20000 ms ago, the next refresh comes in 40000 ms. Paused
     * 90000 ms ago, it runs at once. Never paused, it waits the full interval.
     */
    public void resume() {
        long now = System.currentTimeMillis();
        if (pausedAt > 0) {
            if (now - pausedAt > intervalMillis) {
                handler.post(refreshTask);
            } else {
                handler.postDelayed(refreshTask, intervalMillis - (now - pausedAt));
            }
        } else {
            handler.postDelayed(refreshTask, intervalMillis);
        }
        pausedAt = 0;
    }

    public void pause() {
        if (handler != null && refreshTask != null) {
            pausedAt = System.currentTimeMillis();
            handler.removeCallbacks(refreshTask);
        }
    }

}
