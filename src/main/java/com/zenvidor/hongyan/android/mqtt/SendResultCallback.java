/*
 * Receives sendMessage's outcome: the message id on success, or 0 on any failure.
 */
package com.zenvidor.hongyan.android.mqtt;

public interface SendResultCallback {

    /**
     * 发送结果
     */
    void onSent(int messageId);
}
