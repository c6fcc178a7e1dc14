// Stand-in for the Paho Android service client (org.eclipse.paho.android.service.MqttAndroidClient),
// with the service client's member names. It runs no Android service: it hands on to the served
// org.eclipse.paho.client.mqttv3.MqttAsyncClient (in-memory persistence) and, like the service
// client, delivers every callback on the main thread.
package org.eclipse.paho.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient {
    private final MqttAsyncClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored and messages are kept only in memory, while the service client binds
     * to its MqttService through the context.
     */
    public MqttAndroidClient(Context context, String serverURI, String clientId) throws MqttException {
        client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void setCallback(final MqttCallback callback) {
        client.setCallback(callback == null ? null : new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                mainHandler.post(() -> callback.connectionLost(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                mainHandler.post(() -> {
                    try {
                        callback.messageArrived(topic, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                mainHandler.post(() -> callback.deliveryComplete(token));
            }
        });
    }

    /**
     * Returns nothing, as do subscribe, publish and disconnect, while the service client's methods
     * return tokens.
     */
    public void connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener)
            throws MqttException {
        client.connect(options, userContext, wrap(listener));
    }

    public void subscribe(String topic, int qos, Object userContext, IMqttActionListener listener)
            throws MqttException {
        client.subscribe(topic, qos, userContext, wrap(listener));
    }

    public void publish(String topic, byte[] payload, int qos, boolean retained, Object userContext,
                        IMqttActionListener listener) throws MqttException {
        client.publish(topic, payload, qos, retained, userContext, wrap(listener));
    }

    public void disconnect(Object userContext, final IMqttActionListener listener)
            throws MqttException {
        client.disconnect(userContext, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                mainHandler.post(() -> {
                    // After this close the object cannot connect again, since a closed
                    // MqttAsyncClient refuses connect. The service client's disconnect leaves it
                    // reusable.
                    close();
                    listener.onSuccess(token);
                });
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                mainHandler.post(() -> {
                    close();
                    listener.onFailure(token, exception);
                });
            }
        });
    }

    public void disconnect() throws MqttException {
        disconnect(null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
            }
        });
    }

    // A disconnected client is dropped by its caller, so its threads are released here (on the
    // main thread, never on the library's own callback thread).
    private void close() {
        try {
            client.close();
        } catch (MqttException e) {
            // still closing or already closed
        }
    }

    private IMqttActionListener wrap(final IMqttActionListener listener) {
        if (listener == null) {
            return null;
        }
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                mainHandler.post(() -> listener.onSuccess(token));
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                mainHandler.post(() -> listener.onFailure(token, exception));
            }
        };
    }
}
