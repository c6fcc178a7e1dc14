/*
 * Lazily created singleton that requests the qinmi config when it is constructed and hands it out
 * through whenReady. A caller gets the config at once if it is already loaded; otherwise the
 * caller is stored as the single pending callback and another request is started.
 */
package com.zenvidor.hongyan.android.function.message.helper;

import com.zenvidor.hongyan.android.function.message.bean.QinmiduConfig;
import com.zenvidor.hongyan.android.function.message.request.QinmiduConfigRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

public class QinmiduConfigHolder {
    public static QinmiduConfigHolder instance;
    private QinmiduConfig config;
    /**
     * Only one slot: a second whenReady before the load finishes replaces the first callback,
     * which is then never called. On error the slot is cleared without notifying anyone.
     */
    private ConfigCallback pendingCallback;


    private QinmiduConfigHolder() {
        loadConfig();
    }

    private void loadConfig() {
        QinmiduConfigRequest qinmiduConfigRequest = new QinmiduConfigRequest(new SecureRequest.ResponseListener<QinmiduConfig>() {
            @Override
            public void onSuccess(QinmiduConfig qinmiduConfig) {
                config = qinmiduConfig;
                if (pendingCallback != null) {
                    pendingCallback.onConfigLoaded(config);
                    pendingCallback = null;
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                pendingCallback = null;
            }
        });
        qinmiduConfigRequest.execute();
    }

    public static QinmiduConfigHolder getInstance() {
        if (instance == null) {
            synchronized (QinmiduConfigHolder.class) {
                if (instance == null) {
                    instance = new QinmiduConfigHolder();
                }
            }
        }
        return instance;
    }


    /**
     * Runs the callback synchronously when the config is present. Each call while it is absent
     * starts another request, on top of the one from the constructor.
     */
    public void whenReady(ConfigCallback callback) {
        if(config != null) {
            callback.onConfigLoaded(config);
        } else {
            this.pendingCallback = callback;
            loadConfig();
        }
    }

    static interface ConfigCallback {
        void onConfigLoaded(QinmiduConfig config);
    }
}
