/*
 * Loads one shared configuration object and hands it out through callbacks. loadConfig answers at
 * once from the cache; otherwise it queues the callback and starts a fetch if none is in flight.
 * The fetch's result, whether success or failure, goes to every queued callback, and the queue is
 * then emptied. A failure leaves the cache empty, so the next loadConfig fetches again.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.common.request.AppStatusRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SharedConfigLoader {

    private static SharedConfigLoader instance;
    private JSONObject cachedConfig;
    private final List<ConfigCallback> pendingCallbacks = new ArrayList<>();

    /**
     * Non-null only while a fetch is in flight, which keeps loadConfig from starting a second
     * request.
     */
    private AppStatusRequest request;
    private int refreshInterval = 30;

    public interface ConfigCallback {
        void onLoaded(JSONObject config);

        void onFailed(ErrorCollector error);
    }

    /**
     * Changed only through setLoadStatus and read by isLoaded, where 1 means loaded. It is
     * independent of whether cachedConfig is filled.
     */
    private int loadStatus = 0;

    /**
     * The instance is created lazily, with no locking.
     */
    public static SharedConfigLoader getInstance() {
        if (instance == null) {
            instance = new SharedConfigLoader();
        }
        return instance;
    }

    private SharedConfigLoader() {
    }

    private void fetchConfig() {
        request = new AppStatusRequest(new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                cachedConfig = jsonObject;
                request = null;
                for (ConfigCallback pending : takePendingCallbacks()) {
                    pending.onLoaded(jsonObject);
                }
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                request = null;
                for (ConfigCallback pending : takePendingCallbacks()) {
                    pending.onFailed(errorCollector);
                }
            }
        });

        if (!request.isRequested()) {
            request.post();
        }
    }

    private List<ConfigCallback> takePendingCallbacks() {
        // Copying before clearing lets a callback call loadConfig during delivery without altering
        // the list being looped over. After a success, such a call is answered from the cache.
        List<ConfigCallback> pending = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        return pending;
    }

    public boolean isLoaded() {
        return loadStatus == 1;
    }

    public void clearCache() {
        // The next loadConfig will start a new fetch.
        cachedConfig = null;
    }

    public void setLoadStatus(int status) {
        loadStatus = status;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void loadConfig(ConfigCallback callback) {
        if (cachedConfig != null) {
            if (callback != null) callback.onLoaded(cachedConfig);
        } else {
            if (callback != null) pendingCallbacks.add(callback);
            if (request == null) fetchConfig();
        }
    }
}
