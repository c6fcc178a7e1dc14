/*
 * Counts outstanding ranking requests through one lazily created shared instance. It notifies a
 * single listener each time the count returns to zero, passing whether any request finished with
 * true since the last start.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty;

/**
 * 请求状态管理类
 */
public class RequestStateManager {
    private int pendingCount = 0;
    private static RequestStateManager instance;
    private boolean forceRefresh = false;
    private OnFinishListener listener;

    private RequestStateManager() {
    }

    public static RequestStateManager getInstance() {
        if (instance == null) {
            instance = new RequestStateManager();
        }
        return instance;
    }

    public void startRequest() {
        // Starting a request clears the flag, so only replies finished after the latest start can
        // set it.
        forceRefresh = false;
        pendingCount++;
    }

    public boolean isLoading(){
        if(pendingCount > 0){
            return true;
        }
        return false;
    }

    public void finishRequest(boolean b) {
        // Decrements the count and clamps it at zero. For example, two starts followed by
        // finishRequest(true) and finishRequest(false) give counts 1 and then 0, with the flag
        // true, so onFinish(true) is called. An unmatched finish leaves the count at 0 and still
        // notifies.
        pendingCount = Math.max(0, --pendingCount);
        forceRefresh |= b;
        if (pendingCount == 0 && listener != null) {
            listener.onFinish(forceRefresh);
        }
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish(boolean force);
    }

    public interface Refreshable {
        void onRefresh();
    }
}
