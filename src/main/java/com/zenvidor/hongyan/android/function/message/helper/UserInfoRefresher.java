/*
 * While running, a timer fires at once and then every 60 s. It takes the latest id list from
 * setPendingIds and keeps only ids not requested in the last 60 s. User info for those ids is
 * requested, cached in the application's conversation template and pushed to the adapter.
 * lastFetchTimes is touched only inside synchronized methods, since the timer thread and callers
 * share it.
 */
package com.zenvidor.hongyan.android.function.message.helper;

import android.content.Context;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.adapter.ConversationListAdapter;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.request.UserInfoRequest;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UserInfoRefresher {
    /**
     * Volatile, so the timer thread sees a list replaced from another thread.
     */
    private volatile List<String> pendingIds;
    /**
     * Passed to adapter.updateUserInfo; start sets it and stop clears it.
     */
    private boolean running;
    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    private ConversationListAdapter adapter;
    /**
     * Maps an id to the millisecond time it was last selected. The time is stamped on selection,
     * not on success, so a failed request is not retried for 60 s.
     */
    private Map<String, Long> lastFetchTimes = new HashMap<>();

    public UserInfoRefresher(Context context, ConversationListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    private void requestUserInfo(List<String> userIds) {
        final UserInfoRequest userInfoRequest = new UserInfoRequest(userIds,
                new SecureRequest.ResponseListener<Map<String, HongyanImUserInfo>>() {
                    @Override
                    public void onSuccess(Map<String, HongyanImUserInfo> userInfoMap) {
                        // Exceptions from caching or the adapter are caught, so one bad response
                        // does not break the callback.
                        try {
                            sfApplication.conversationTemplate.cacheUserInfo(userInfoMap);
                            adapter.updateUserInfo(userInfoMap,
                                    running);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        adapter.notifyDataSetChanged();
                    }
                });
        userInfoRequest.enqueue();
    }

    private synchronized void clearFetchTimes() {
        lastFetchTimes.clear();
    }

    private void fetchUserInfo(List<String> userIds) {
        requestUserInfo(userIds);
    }

    public void setPendingIds(List<String> pendingIds) {
        this.pendingIds = pendingIds;
    }

    /**
     * Example: now 100000, with a last fetched at 50000 and b at 30000. Ids [a, b, c] return [b,
     * c], both stamped 100000; a is skipped because only 50000 ms have passed. Null or empty input
     * returns null.
     */
    private synchronized List<String> filterStale(List<String> allIds) {
        if (allIds == null || allIds.size() == 0) {
            return null;
        }
        int len = allIds.size();
        long currentTime = System.currentTimeMillis();
        List<String> filtered = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            Long lastTime = lastFetchTimes.get(allIds.get(i));
            if (lastTime != null) {
                if (currentTime - lastTime >= 60 * 1000) {
                    filtered.add(allIds.get(i));
                    lastFetchTimes.put(allIds.get(i), currentTime);
                }
            } else {
                filtered.add(allIds.get(i));
                lastFetchTimes.put(allIds.get(i), currentTime);
            }
        }
        return filtered;
    }

    /**
     * Without network it returns and leaves any running timer untouched. A restart clears the
     * fetch times, so every id is due on the first tick. stop runs first, so only one timer
     * exists.
     */
    public void start(boolean isActivityRestart) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        if (isActivityRestart) {
            clearFetchTimes();
        }
        stop();
        running = true;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (pendingIds != null) {
                    // 过滤掉无需用户信息的item
                    List<String> dueIds = filterStale(pendingIds);
                    if (dueIds != null && dueIds.size() > 0) {
                        fetchUserInfo(dueIds);
                    }
                }
            }
        };
        // The 60000 ms period matches the staleness window in filterStale.
        timer.schedule(timerTask, 0, 60 * 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
        running = false;
    }

}
