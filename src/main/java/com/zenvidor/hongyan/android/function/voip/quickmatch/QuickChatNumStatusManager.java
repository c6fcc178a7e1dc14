/*
 * Keeps one shared poller that fetches four quick-chat counts and passes them to every registered
 * OnNumChangeListener, in list order. Adding the first listener builds the request and starts a
 * loop on a main-looper handler that posts the request, then reschedules itself 10 seconds later.
 * Removing the last listener empties the handler's queue and drops the request, so a later
 * addListener starts a fresh loop.
 */
package com.zenvidor.hongyan.android.function.voip.quickmatch;

import android.os.Handler;
import android.os.Looper;

import com.zenvidor.hongyan.android.function.voip.bean.QuickChatNumStatusBean;
import com.zenvidor.hongyan.android.function.voip.request.QuickChatNumStatusRequest;
import com.zenvidor.hongyan.android.log.LogUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuickChatNumStatusManager {

    private QuickChatNumStatusRequest request;
    /**
     * Bound to the main looper, so the polling runnable and each request.post() call run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<OnNumChangeListener> listeners;

    public static class InstanceHolder {
        public static QuickChatNumStatusManager INSTANCE = new QuickChatNumStatusManager();
    }

    public static QuickChatNumStatusManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void startPolling() {
        request = new QuickChatNumStatusRequest(new SecureRequest.ResponseListener<QuickChatNumStatusBean>() {
            @Override
            public void onSuccess(QuickChatNumStatusBean bean) {
                if (listeners != null) {
                    for (OnNumChangeListener listener : listeners) {
                        listener.onStatusChanged(bean.getFightChatBeautyNum(), bean.getWaitChatBeautyNum(), bean.getFightChatUserNum(), bean.getWaitChatUserNum());
                    }
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                LogUtils.e("QuickChatNumStatusManager", "ERR:" + error.getMessage());
            }
        });
        // Refresh the numbers every 10 seconds
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.post();
                // Rescheduling from inside run keeps the loop alive; only
                // removeCallbacksAndMessages in removeListener ends it.
                handler.postDelayed(this, 10000);
            }
        });
    }

    public void addListener(OnNumChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        // request doubles as the running flag: it is null until polling starts and is set back to
        // null when the last listener leaves.
        if (request == null) {
            startPolling();
        }
    }

    public void removeListener(OnNumChangeListener listener) {
        // The list allows duplicates, so a listener added twice is notified twice and one remove
        // drops only one copy; a null argument skips removal but still stops polling if the list
        // is already empty.
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
        if (listeners == null || listeners.size() == 0) {
            handler.removeCallbacksAndMessages(null);
            request = null;
        }
    }

    public interface OnNumChangeListener {

        void onStatusChanged(int fightChatBeautyNum, int waitChatBeautyNum, int fightNum, int waitNum);
    }
}
