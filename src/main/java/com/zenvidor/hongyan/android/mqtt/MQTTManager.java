/*
 * Keeps one shared Paho Android client. connect stores the config, creates the client and options
 * when absent, connects, and subscribes each configured topic at QoS 2. Outgoing messages become a
 * 24-byte little-endian header plus UTF-8 Gson JSON, RSA-encrypted as a whole and published to the
 * send topic. Incoming payloads are split into header and JSON, their msgData is mapped to the
 * content class registered for the command, and the result goes to that topic's listeners. A lost
 * connection triggers a reconnect and an event-bus registration, so network-up events retry until
 * one succeeds. clearSession drops client, config and options.
 */
package com.zenvidor.hongyan.android.mqtt;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.rsa.RsaCipher;
import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTAbstractContent;
import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTMessage;
import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTMessageCMD;
import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTUserListContent;
import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTWillContent;
import com.zenvidor.hongyan.android.utils.ChannelUtils;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.imageCrop.log.ErrorLogger;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTManager {
    public final String TAG = MQTTManager.class.getSimpleName();
    /**
     * volatile, so the double-checked locking in getInstance never hands out a half-built manager.
     */
    private static volatile MQTTManager instance = null;
    /**
     * Set by connect and cleared by clearSession; the reconnect callbacks read it again each time,
     * so they see whichever config is current.
     */
    private MQTTConfig config;
    @SuppressLint("StaticFieldLeak")
    private static MqttAndroidClient client;
    /**
     * Built once and reused by connect and both reconnect paths, so they all carry the same will
     * message and credentials.
     */
    private static MqttConnectOptions connectOptions;

    /**
     * Maps a command's int value to the content class that Gson fills from an incoming message's
     * msgData.
     */
    private HashMap<Integer, Class<? extends MQTTAbstractContent>> messageClasses = null;
    /**
     * Maps an exact topic string to the listeners that handleMessage notifies for messages
     * arriving on it.
     */
    private HashMap<String, List<MessageListener>> topicListeners = null;

    /**
     * Reads config, so it works only after connect has assigned this.config, which connect does
     * before building the options.
     */
    private MQTTMessage buildWillMessage() {
        MQTTWillContent content = new MQTTWillContent();
        return new MQTTMessage<>(config.getLoginUID(), config.getLoginToken(), content);
    }

    /**
     * init runs on the local object before the volatile field is assigned, so no thread can get
     * the manager before the USER_LIST content class is registered.
     */
    public static MQTTManager getInstance() {
        if (instance == null) {
            synchronized (MQTTManager.class) {
                if (instance == null) {
                    MQTTManager created = new MQTTManager();
                    created.init();
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * The isRegistered check makes repeated connection losses register the manager only once.
     */
    private void registerEventBus() {
        if (!sfApplication.getEventBus().isRegistered(this)) {
            sfApplication.registerBus(this);
        }
    }

    /**
     * Called after a network-triggered reconnect succeeds, so later network changes are ignored
     * until the next connection loss.
     */
    private void unregisterEventBus() {
        if (sfApplication.getEventBus().isRegistered(this)) {
            sfApplication.unregisterBus(this);
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public boolean hasConfig() {
        return config != null;
    }

    /**
     * Same as disconnectClient with no callback: the session is cleared and nothing is notified.
     */
    public void disconnect() {
        disconnectClient(null);
    }

    /**
     * Retries only when the network is up, a client exists and it is not connected, and it reuses
     * the stored options. On success it subscribes again, tells the listener and then unregisters,
     * even if a subscribe threw. On failure it stays registered, so the next network change tries
     * again.
     */
    public void onEventMainThread(ConnectChangeReceiver.NetworkChangeEvent event) {
        Logger.debug("网络切换" + event.getPreviousType() + "->" + event.getCurrentType());
        if (event.isConnected() &&
                client != null &&
                !client.isConnected()) {
            try {
                client.connect(connectOptions,
                        sfApplication.getInstance().getApplicationContext(),
                        new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken token) {
                                Logger.error(TAG, "重连成功");
                                try {
                                    for (String topic : MQTTManager.this.config.getTopics()) {
                                        // QoS 2 asks the broker for exactly-once delivery; a
                                        // failed subscription is only logged and does not stop
                                        // onConnected.
                                        client.subscribe(topic, 2,
                                                null,
                                                new IMqttActionListener() {
                                                    @Override
                                                    public void onSuccess(IMqttToken iMqttToken) {
                                                        Logger.debug("订阅成功");
                                                    }

                                                    @Override
                                                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                                        Logger.debug("订阅失败");
                                                    }
                                                });
                                    }
                                    if (MQTTManager.this.config.getListener() != null) {
                                        MQTTManager.this.config.getListener().onConnected();
                                    }
                                } catch (MqttException e) {
                                    e.printStackTrace();
                                }
                                unregisterEventBus();
                            }

                            @Override
                            public void onFailure(IMqttToken token, Throwable exception) {
                                Logger.error(TAG, "重连失败");
                            }
                        });
            } catch (MqttException e) {
                Logger.error(TAG, "重连出错", e);
            }
        }
    }

    /**
     * Created on first use; the live map is returned, so callers can change it directly.
     */
    public HashMap<String, List<MessageListener>> getTopicListeners() {
        if (topicListeners == null) {
            topicListeners = new HashMap<>();
        }
        return topicListeners;
    }

    /**
     * Created on first use; the live map is returned.
     */
    public HashMap<Integer, Class<? extends MQTTAbstractContent>> getMessageClasses() {
        if (messageClasses == null) {
            messageClasses = new HashMap<>();
        }
        return messageClasses;
    }


    /**
     * Keyed by the command's int value, so registering the same command again replaces the earlier
     * class.
     */
    public void registerMessageClass(Class<? extends MQTTAbstractContent> aClass, MQTTMessageCMD text) {
        Logger.debug(TAG, "注册消息:" + text);
        getMessageClasses().put(text.getValue(), aClass);
    }

    /**
     * Loads the public key on every call. If loading throws, the error is logged and null is
     * passed to RsaCipher.encrypt as the key.
     */
    private byte[] encrypt(byte[] data) {
        PublicKey publicKey = null;
        try {
            publicKey = RsaCipher.loadPublicKey(RsaCipher.PUBLIC_KEY);
        } catch (Exception e) {
            Logger.error(TAG, "加载公钥", e);
        }

        return RsaCipher.encrypt(data, publicKey);

    }

    /**
     * Returns with no callback when config is null; otherwise resultCallback is invoked without a
     * null check, so it must be non-null. The MqttCallback built here is attached only if this
     * call creates the client.
     */
    public void connect(final MQTTConfig config, final ConnectResultCallback resultCallback) {
        if (config == null) {
            return;
        }

        // Handles loss, delivery and arrival for the client it is attached to.
        final MqttCallback callback = new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // The listener hears onDisconnect before any reconnect is tried.
                if (MQTTManager.this.config != null && MQTTManager.this.config.getListener() != null) {
                    MQTTManager.this.config.getListener().onDisconnect();
                }

                // clearSession sets client to null, and then no reconnect is attempted.
                if (client != null) {
                    // Registered before the attempt, so if it fails, a later network-up event
                    // retries through onEventMainThread.
                    registerEventBus();
                    try {
                        client.connect(connectOptions,
                                sfApplication.getInstance().getApplicationContext(),
                                new IMqttActionListener() {
                                    @Override
                                    public void onSuccess(IMqttToken token) {
                                        Logger.error(TAG, "重连成功");
                                        try {
                                            // Checked again because clearSession may have nulled
                                            // config while the reconnect was in flight.
                                            if (MQTTManager.this.config != null) {
                                                for (String topic : MQTTManager.this.config.getTopics()) {
                                                    client.subscribe(topic, 2,
                                                            null,
                                                            new IMqttActionListener() {
                                                                @Override
                                                                public void onSuccess(IMqttToken iMqttToken) {
                                                                    Logger.debug("订阅成功");
                                                                }

                                                                @Override
                                                                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                                                    Logger.debug("订阅失败");
                                                                }
                                                            });
                                                }
                                                if (MQTTManager.this.config.getListener() != null) {
                                                    MQTTManager.this.config.getListener().onConnected();
                                                }
                                            }

                                        } catch (MqttException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(IMqttToken token, Throwable arg1) {
                                        Logger.error(TAG, "重连失败");
                                    }
                                });
                    } catch (MqttException e) {
                        // a reconnect that fails to start is logged here
                        Logger.error(TAG, "重连出错", e);
                    }
                } else {
                    Logger.error("正常退出时，mqttAndroidClient被置空");
                }

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.i("MQTTManager", "发送消息完成：" + token.getMessageId());
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // A body that is not valid JSON throws JSONException outside handleMessage's try,
                // and that exception propagates out of this method to the client library.
                MQTTManager.this.handleMessage(topic, message);
            }
        };
        // connectTime holds the seconds at which the listener was built and is only logged.
        IMqttActionListener connectListener = new IMqttActionListener() {
            long connectTime = System.currentTimeMillis() / 1000;

            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                Logger.debug(TAG, "MQTT 服务器连接成功！~ ");
                try {
                    // Reads this.config, which connect has already assigned before the connect
                    // request is sent.
                    for (String topic : MQTTManager.this.config.getTopics()) {
                        client.subscribe(topic, 2,
                                null,
                                new IMqttActionListener() {
                                    @Override
                                    public void onSuccess(IMqttToken iMqttToken) {
                                        Logger.debug("订阅成功");
                                    }

                                    @Override
                                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                        Logger.debug("订阅失败");
                                    }
                                });
                    }
                    Logger.debug("登录回调", "回调建立时间" + connectTime);
                    // Reports true once the subscribe requests are issued, not when the broker
                    // confirms them.
                    resultCallback.onResult(true);

                } catch (MqttException e) {
                    e.printStackTrace();
                    // An MqttException from a subscribe call turns an established connection into
                    // a reported failure.
                    resultCallback.onResult(false);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
                throwable.printStackTrace();
                Logger.debug(TAG, "MQTT 服务器连接失败!~");
                resultCallback.onResult(false);
            }
        };

        // Replaces any earlier config even when an existing client is reused, so getTopics and
        // getSendTopic now come from this config.
        this.config = config;

        try {
            String serverURI = "tcp://" + config.getHost() + ":" + config.getPort();
            if (client == null) {
                long currentTimeStamp = System.currentTimeMillis() / 1000;
                // Example: role 1 and UID 42 give LYU-42_ followed by the current epoch seconds;
                // any other role gives LYB-42_. The seconds make each newly created client id
                // distinct.
                String clientId = "LY" + (config.getRole() == 1 ? "U" : "B") + "-" + config.getLoginUID() + '_' + currentTimeStamp;
                // The application context is used, so the static client does not hold an activity.
                client = new MqttAndroidClient(sfApplication.getInstance().getApplicationContext(), serverURI, clientId);
                client.setCallback(callback);
            }


            // Built only when absent. cleanSession false asks the broker to keep subscriptions and
            // queued messages across reconnects. keepAliveInterval and connectionTimeout are read
            // only here, so changing them has no effect until clearSession. Automatic reconnect is
            // off because connectionLost and the network event handle reconnecting.
            if (connectOptions == null) {
                connectOptions = new MqttConnectOptions();
                connectOptions.setCleanSession(false);
                connectOptions.setKeepAliveInterval(keepAliveInterval);
                connectOptions.setConnectionTimeout(connectionTimeout);
                connectOptions.setUserName(config.getUserName());
                connectOptions.setAutomaticReconnect(false);

                // Without a password, only the user name is sent.
                if (config.getPassword() != null) {
                    connectOptions.setPassword(config.getPassword().toCharArray());
                }

                // the will message is sent to the send topic when the connection drops
                byte[] payload = encodePacket(buildWillMessage());
                if (payload == null) {
                    // the message could not be encrypted, so no connection is made
                    connectOptions = null;
                    resultCallback.onResult(false);
                    return;
                }
                // The will goes to the send topic at QoS 2 and is not retained.
                connectOptions.setWill(config.getSendTopic(), payload, 2, false);
            }

            // Asynchronous; the outcome arrives at connectListener and, from there, at
            // resultCallback.
            client.connect(connectOptions, sfApplication.getInstance().getApplicationContext(), connectListener);
        } catch (MqttException e) {
            e.printStackTrace();
            // A synchronous MqttException from client creation or connect is reported as false.
            resultCallback.onResult(false);
        }
    }


    /**
     * The 24 from a fresh MessageHeader is the minimum length. The six fields sit at offsets 0, 4,
     * 8, 12, 16 and 20. The body starts at the header length taken from the payload itself, so a
     * larger header's extra bytes are skipped. Incoming payloads are parsed as they arrive, with
     * no decryption step.
     */
    private void handleMessage(String topic, MqttMessage message) throws JSONException {
        Logger.debug("收到消息开始处理消息：" + topic);
        // header: six little-endian ints, followed by the JSON body
        MessageHeader messageHeader = new MessageHeader();
        int minHeaderLength = messageHeader.headerLength;
        // This guard guarantees that the six 4-byte reads below stay inside the payload.
        if (message.getPayload() == null || message.getPayload().length < minHeaderLength) {
            Logger.error(TAG, "消息长度不足");
            return;
        }
        byte[] tempValue = new byte[4];
        System.arraycopy(message.getPayload(), 0, tempValue, 0, 4);
        // Little-endian: bytes 18 00 00 00 give 24, and bytes 01 02 00 00 give 0x0201 = 513.
        messageHeader.headerLength = (tempValue[3] & 0xFF) << 24 | (tempValue[2] & 0xFF) << 16 | (tempValue[1] & 0xFF) << 8 | (tempValue[0] & 0xFF);
        System.arraycopy(message.getPayload(), 4, tempValue, 0, 4);
        messageHeader.cmd = MQTTMessageCMD.valueOf((tempValue[3] & 0xFF) << 24 | (tempValue[2] & 0xFF) << 16 | (tempValue[1] & 0xFF) << 8 | (tempValue[0] & 0xFF));
        System.arraycopy(message.getPayload(), 8, tempValue, 0, 4);
        messageHeader.clientVersion = (tempValue[3] & 0xFF) << 24 | (tempValue[2] & 0xFF) << 16 | (tempValue[1] & 0xFF) << 8 | (tempValue[0] & 0xFF);
        System.arraycopy(message.getPayload(), 12, tempValue, 0, 4);
        messageHeader.protocolVersion = (tempValue[3] & 0xFF) << 24 | (tempValue[2] & 0xFF) << 16 | (tempValue[1] & 0xFF) << 8 | (tempValue[0] & 0xFF);
        System.arraycopy(message.getPayload(), 16, tempValue, 0, 4);
        messageHeader.userId = (tempValue[3] & 0xFF) << 24 | (tempValue[2] & 0xFF) << 16 | (tempValue[1] & 0xFF) << 8 | (tempValue[0] & 0xFF);
        System.arraycopy(message.getPayload(), 20, tempValue, 0, 4);
        messageHeader.userRole = (tempValue[3] & 0xFF) << 24 | (tempValue[2] & 0xFF) << 16 | (tempValue[1] & 0xFF) << 8 | (tempValue[0] & 0xFF);

        MQTTMessageCMD cmd = messageHeader.cmd;
        // Rejects a header length below 24 or beyond the payload, which would otherwise make the
        // body size below negative.
        if (messageHeader.headerLength < minHeaderLength || messageHeader.headerLength > message.getPayload().length) {
            Logger.error(TAG, "消息头长度无效");
            return;
        }
        // A null command cannot be looked up in messageClasses, so the message is dropped.
        if (cmd == null) {
            Logger.error(TAG, "未知消息类型");
            return;
        }
        // Example: a 100-byte payload with headerLength 24 leaves 76 bytes of JSON.
        byte[] value = new byte[message.getPayload().length - messageHeader.headerLength];
        System.arraycopy(message.getPayload(), messageHeader.headerLength, value, 0, value.length);
        Class messageClass = getMessageClasses().get(cmd.getValue());
        MQTTMessage mqttMessage;

        // Decoded with the platform default charset, while encodePacket writes UTF-8.
        String jsonstr = new String(value);
        JSONObject jsonObject = new JSONObject(jsonstr);
        try {
            // The body must carry uid, time and msgData; a missing field or a Gson failure is
            // logged and the message is dropped. The token is left empty.
            mqttMessage = new MQTTMessage(jsonObject.getString("uid"), "");
            mqttMessage.setTime(jsonObject.getLong("time"));
            String msgData = jsonObject.get("msgData").toString();
            MQTTAbstractContent c = (MQTTAbstractContent) new Gson().fromJson(msgData, messageClass);
            mqttMessage.setMsgData(c);
        } catch (Exception e) {
            Logger.error("MQTTManager解析", "解析失败", e);
            mqttMessage = null;
        }

        // Only listeners added for this exact topic string are notified, in the order they were
        // added.
        List<MessageListener> listeners = getTopicListeners().get(topic);
        if (mqttMessage != null && listeners != null) {
            for (MessageListener listener : listeners) {
                listener.onMessage(mqttMessage, topic);
            }
        }
    }

    /**
     * With no client, or a client that is not connected, the session is cleared and the callback
     * gets onSuccess with a null token at once. Otherwise clearSession runs right after the
     * disconnect is requested, not when it completes. If disconnect throws, the error is logged
     * and the session is not cleared.
     */
    public void disconnectClient(final IMqttActionListener callback) {
        try {
            if (client == null || !client.isConnected()) {
                clearSession();
                if (callback != null) {
                    callback.onSuccess(null);
                }
                return;
            }
            if (callback != null) {
                client.disconnect(null, callback);
            } else {
                client.disconnect();
            }
            clearSession();
        } catch (MqttException e) {
            ErrorLogger.log(TAG, e);
        }
    }

    /**
     * Leaves topic listeners, message classes and event-bus registration as they are; the next
     * connect creates a new client, client id and options.
     */
    public void clearSession() {
        client = null;
        config = null;
        // the options carry the account's user name and will message
        connectOptions = null;
    }

    /**
     * Publishes to the config's send topic at QoS 2, not retained. The callback receives the
     * message id on success and 0 when there is no config, no connection, no client, a thrown
     * exception or a failed publish.
     */
    public void sendMessage(MQTTMessage message, String topic, final SendResultCallback callback) {
        if (hasConfig() && isConnected()) {
            String sendTopic = config.getSendTopic();
            byte[] payload = encodePacket(message);
            Logger.debug("发送消息" + message.getUid() + "CMD:" + message.getMsgData().messageCMD());
            Logger.debug("消息数据：" + bytesToHex(payload));
            try {
                if (client != null) {
                    // Asynchronous: onSent fires from the action listener after the client reports
                    // the outcome.
                    client.publish(sendTopic, payload, 2, false, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Logger.debug("发送消息成功");
                            if (callback != null) {
                                callback.onSent(iMqttToken.getMessageId());
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Logger.error("MQTTManager", "发送消息失败", throwable);
                            if (callback != null) {
                                callback.onSent(0);
                            }
                        }
                    });
                } else if (callback != null) {
                    callback.onSent(0);
                }

            } catch (MqttException e) {
                Logger.error(TAG, e.getMessage(), e);
                if (callback != null) {
                    callback.onSent(0);
                }
            }
        } else {
            if (callback != null) {
                callback.onSent(0);
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits: 0x0A gives 0a and -1 gives ff.
     */
    public String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * The channel id and the client version must be decimal int strings, or Integer.valueOf throws
     * NumberFormatException out of this method. Role is 1 for a user account and 2 otherwise, and
     * the protocol version is fixed at 2. Returns null when UTF-8 is unavailable; otherwise it
     * returns what encrypt returns.
     */
    private byte[] encodePacket(MQTTMessage message) {
        int userId = Integer.valueOf(ChannelUtils.getChannelId());
        int clientVersion = Integer.valueOf(NetworkUtils.getClientVersion());
        int protocolVersion = 2;
        int role = AccountManager.getInstance().isUserRole() ? 1 : 2;
        MessageHeader header = new MessageHeader(message.getMsgData().messageCMD(), clientVersion, protocolVersion, userId, role);
        int headerLength = header.headerLength;

        // each header field is written as a little-endian int
        byte[] arrays = new byte[headerLength];
        byte[] value = new byte[4];

        // Example: headerLength 24 is written as 18 00 00 00 at offset 0.
        value[3] = (byte) ((headerLength >> 24) & 0xFF);
        value[2] = (byte) ((headerLength >> 16) & 0xFF);
        value[1] = (byte) ((headerLength >> 8) & 0xFF);
        value[0] = (byte) (headerLength & 0xFF);
        System.arraycopy(value, 0, arrays, 0, value.length);

        int cmd = header.cmd.getValue();
        value[3] = (byte) ((cmd >> 24) & 0xFF);
        value[2] = (byte) ((cmd >> 16) & 0xFF);
        value[1] = (byte) ((cmd >> 8) & 0xFF);
        value[0] = (byte) (cmd & 0xFF);
        System.arraycopy(value, 0, arrays, 4, value.length);

        int clientVersionValue = header.clientVersion;
        value[3] = (byte) ((clientVersionValue >> 24) & 0xFF);
        value[2] = (byte) ((clientVersionValue >> 16) & 0xFF);
        value[1] = (byte) ((clientVersionValue >> 8) & 0xFF);
        value[0] = (byte) (clientVersionValue & 0xFF);
        System.arraycopy(value, 0, arrays, 8, value.length);

        int protocolVersionValue = header.protocolVersion;
        value[3] = (byte) ((protocolVersionValue >> 24) & 0xFF);
        value[2] = (byte) ((protocolVersionValue >> 16) & 0xFF);
        value[1] = (byte) ((protocolVersionValue >> 8) & 0xFF);
        value[0] = (byte) (protocolVersionValue & 0xFF);
        System.arraycopy(value, 0, arrays, 12, value.length);

        int userIdValue = header.userId;
        value[3] = (byte) ((userIdValue >> 24) & 0xFF);
        value[2] = (byte) ((userIdValue >> 16) & 0xFF);
        value[1] = (byte) ((userIdValue >> 8) & 0xFF);
        value[0] = (byte) (userIdValue & 0xFF);
        System.arraycopy(value, 0, arrays, 16, value.length);

        int userRoleValue = header.userRole;
        value[3] = (byte) ((userRoleValue >> 24) & 0xFF);
        value[2] = (byte) ((userRoleValue >> 16) & 0xFF);
        value[1] = (byte) ((userRoleValue >> 8) & 0xFF);
        value[0] = (byte) (userRoleValue & 0xFF);
        System.arraycopy(value, 0, arrays, 20, value.length);

        // The whole MQTTMessage is serialized, including uid, token and msgData.
        String jsonString = new Gson().toJson(message);
        byte[] body;
        try {
            body = jsonString.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        // Header and body are joined and then encrypted together; a 76-byte body gives 100 bytes
        // before encryption.
        byte[] messageData = new byte[body.length + headerLength];

        System.arraycopy(arrays, 0, messageData, 0, headerLength);
        System.arraycopy(body, 0, messageData, headerLength, body.length);
        return encrypt(messageData);
    }

    /**
     * Null listeners or topics are ignored, and a listener already present for the topic (by
     * equals) is not added twice.
     */
    public void addTopicListener(MessageListener listener, String topic) {
        if (listener == null || topic == null) {
            return;
        }
        List<MessageListener> listeners = getTopicListeners().get(topic);
        if (listeners == null) {
            listeners = new ArrayList<>();
            getTopicListeners().put(topic, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Only USER_LIST starts with a content class; other commands need registerMessageClass before
     * their messages can be parsed.
     */
    private void init() {
        registerMessageClass(MQTTUserListContent.class, MQTTMessageCMD.USER_LIST);
    }

    /** match mode the quick-chat pages set before starting a match; sent with START_MATCH */
    public int matchMode;
    /**
     * In seconds, like connectionTimeout; both are read only when connect builds new options.
     */
    public int keepAliveInterval = 10;
    public int connectionTimeout = 20;
}
