/*
 * Loads the short star-beauty info once and shares it through a lazily created singleton.
 * whenReady either runs a callback at once, if the info has already arrived, or queues it and
 * starts loading. A single ShortInfoRequest is created and reused, and its listener stores the
 * bean, sets the loaded flag and runs the queued callbacks. If the first load fails, the queued
 * callbacks are dropped without being called.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty;

import com.zenvidor.hongyan.android.function.recommend.starbeauty.bean.StarBeautyInfoBean;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.request.ShortInfoRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * description:星妹妹管理类，统一管理
 */
public class StarBeautyManager {

    /**
     * Created on first getInstance call; reset clears it so the next call builds a new manager
     * with an empty queue and no info.
     */
    private static StarBeautyManager instance;

    public static synchronized StarBeautyManager getInstance() {
        if (instance == null) {
            instance = new StarBeautyManager();
        }
        return instance;
    }

    private StarBeautyManager() {
        pendingCallbacks = new ArrayList<>();
    }

    public static void reset() {
        instance = null;
    }


    /**
     * Null until the first successful response; getInfo and hasGiftActivity read it.
     */
    private StarBeautyInfoBean info;

    private ShortInfoRequest infoRequest;
    private boolean loaded = false;

    public void load() {
        requestInfo();
    }

    /**
     * True only when info is loaded, has a this-week gift and that gift's activity id is non-zero.
     */
    public boolean hasGiftActivity() {
        return info != null
                && info.getThis_week_star_gift() != null
                && info.getThis_week_star_gift().getActivity_id() != 0;
    }

    public interface OnReadyCallback {
        void onReady();
    }

    /**
     * Callbacks waiting for the first successful load; they are emptied after each run or after a
     * failed first load.
     */
    private List<OnReadyCallback> pendingCallbacks;

    /**
     * Repeated calls before loading finishes each queue a callback, but they share one request
     * object, so one success runs them all in order.
     */
    public void whenReady(OnReadyCallback callback) {
        if (isLoaded()) {
            callback.onReady();
        } else {
            pendingCallbacks.add(callback);
            load();
        }
    }

    private void requestInfo() {
        if (infoRequest == null) {
            infoRequest = new ShortInfoRequest(new SecureRequest.ResponseListener<StarBeautyInfoBean>() {

                @Override
                public void onSuccess(StarBeautyInfoBean info) {
                    setInfo(info);
                    loaded = true;

                    if (isLoaded())
                        runPendingCallbacks();
                }

                @Override
                public void onError(ErrorCollector code) {
                    // After an earlier success, a later error still runs any queued callbacks;
                    // before any success they are discarded.
                    if (loaded)
                        runPendingCallbacks();
                    else if (pendingCallbacks != null)
                        pendingCallbacks.clear();
                }
            });
        }
        // The request is posted only when it does not report itself as already requested, so
        // repeated load calls do not post it again.
        if (!infoRequest.isRequested()) {
            infoRequest.post();
        }
    }

    private boolean isLoaded() {
        return loaded;
    }

    private void runPendingCallbacks() {
        if (pendingCallbacks != null && pendingCallbacks.size() > 0) {
            for (OnReadyCallback callback : pendingCallbacks) {
                callback.onReady();
            }
            pendingCallbacks.clear();
        }
    }

    public StarBeautyInfoBean getInfo() {
        return info;
    }

    private void setInfo(StarBeautyInfoBean info) {
        this.info = info;
    }
}
