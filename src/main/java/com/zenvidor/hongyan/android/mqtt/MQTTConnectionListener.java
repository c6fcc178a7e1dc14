/*
 * MQTTManager calls this when the connection is lost and after each successful reconnect.
 */
package com.zenvidor.hongyan.android.mqtt;

public interface MQTTConnectionListener {
    void onConnected();
    void onDisconnect();
}
