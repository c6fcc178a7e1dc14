package com.zenvidor.hongyan.android.mqtt;

import java.lang.reflect.Field;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;

/** The app's end of the match channel, as the device's network treats it. */
public final class AppChannel {
    private AppChannel() {
    }

    /**
     * The app's connection breaks off without a goodbye (the broker sends its will message), and
     * the app forgets it, as a killed app would.
     */
    public static void drop() throws Exception {
        Field field = MQTTManager.class.getDeclaredField("client");
        field.setAccessible(true);
        MqttAndroidClient client = (MqttAndroidClient) field.get(null);
        if (client != null) {
            Field inner = MqttAndroidClient.class.getDeclaredField("client");
            inner.setAccessible(true);
            ((MqttAsyncClient) inner.get(client)).disconnectForcibly(0, 0, false);
        }
        MQTTManager.getInstance().clearSession();
    }
}
