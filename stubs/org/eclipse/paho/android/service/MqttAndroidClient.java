// Stand-in for the Paho Android service client (org.eclipse.paho.android.service.MqttAndroidClient),
// called under its shortened member names. It runs no Android service: it hands on to the served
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
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import g.b.a.a.a.a_2;
import g.b.a.a.a.c_2;
import g.b.a.a.a.e_2;
import g.b.a.a.a.i;
import g.b.a.a.a.l;
import g.b.a.a.a.n;
import g.b.a.a.a.o;

public class MqttAndroidClient {
    private final MqttAsyncClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MqttAndroidClient(Context context, String serverURI, String clientId) throws n {
        try {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new n(e);
        }
    }

    /** isConnected */
    public boolean c() {
        return client.isConnected();
    }

    /** setCallback */
    public void a(final i callback) {
        client.setCallback(callback == null ? null : new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                mainHandler.post(() -> callback.a(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                final o copy = new o(message);
                mainHandler.post(() -> {
                    try {
                        callback.a(topic, copy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                mainHandler.post(() -> callback.a(new c_2(token)));
            }
        });
    }

    /** connect(options, userContext, listener) */
    public void a(l options, Object userContext, a_2 listener) throws n {
        try {
            client.connect(options, userContext, wrap(listener));
        } catch (MqttException e) {
            throw new n(e);
        }
    }

    /** subscribe(topic, qos, userContext, listener) */
    public void a(String topic, int qos, Object userContext, a_2 listener) throws n {
        try {
            client.subscribe(topic, qos, userContext, wrap(listener));
        } catch (MqttException e) {
            throw new n(e);
        }
    }

    /** publish(topic, payload, qos, retained, userContext, listener) */
    public void a(String topic, byte[] payload, int qos, boolean retained, Object userContext,
                  a_2 listener) throws n {
        try {
            client.publish(topic, payload, qos, retained, userContext, wrap(listener));
        } catch (MqttException e) {
            throw new n(e);
        }
    }

    /** disconnect(userContext, listener) */
    public void a(Object userContext, final a_2 listener) throws n {
        try {
            client.disconnect(userContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    mainHandler.post(() -> {
                        close();
                        listener.a(new e_2(token));
                    });
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    mainHandler.post(() -> {
                        close();
                        listener.a(new e_2(token), exception);
                    });
                }
            });
        } catch (MqttException e) {
            throw new n(e);
        }
    }

    /** disconnect() */
    public void b() throws n {
        a(null, new a_2() {
            @Override
            public void a(e_2 token) {
            }

            @Override
            public void a(e_2 token, Throwable exception) {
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

    private IMqttActionListener wrap(final a_2 listener) {
        if (listener == null) {
            return null;
        }
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                mainHandler.post(() -> listener.a(new e_2(token)));
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                mainHandler.post(() -> listener.a(new e_2(token), exception));
            }
        };
    }
}
