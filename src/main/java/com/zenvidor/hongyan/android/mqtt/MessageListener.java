/*
 * Receives MQTTManager's parsed incoming messages for each topic it was added to.
 */
package com.zenvidor.hongyan.android.mqtt;

import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTMessage;

public interface MessageListener {

    /**
     * 处理MQTT消息
     */
    void onMessage(MQTTMessage message, String topic);
}
