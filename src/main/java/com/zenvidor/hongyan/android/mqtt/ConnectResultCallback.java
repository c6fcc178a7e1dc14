/*
 * Reports a connect attempt's outcome to the caller of MQTTManager.connect.
 */
package com.zenvidor.hongyan.android.mqtt;

public interface ConnectResultCallback {
    /**
     * 连接结果
     */
    void onResult(boolean result);
}
