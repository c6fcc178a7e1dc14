// Stand-in for the quick-chat matching server, the other end of the app's MQTT match channel,
// which cannot be had here. It listens on the broker's send topic, decodes the app's packets
// (RSA-encrypted: a 24-byte little-endian header of len, cmd, clientVersion, protocolVersion,
// userId, role, then the JSON {uid, token, time, msgData}), takes the sender from the stand-in
// server's accounts (uid and token must match), and pairs the accounts that meet: whoever sent
// REQUEST_MATCH of a match type waits to be picked in it (a user begging, 1; a host to be robbed,
// 2); whoever sent START_MATCH of a type is sent USER_LIST, the accounts of the other role waiting
// in it, each time that changes, until STOP_MATCH. Call states mark an account busy; CALL_ENDED,
// OFFLINE or the server's end report of a call (callEnded) free it.
package standin.match;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

import standin.server.Store;

public final class MatchPeer implements MqttCallbackExtended {
    /** The topic the apps send on. */
    public static final String SEND_TOPIC = "quickchat/server";
    // Commands (mqtt.MQTTMessage.MQTTMessageCMD)
    public static final int OFFLINE = 100;
    public static final int REQUEST_MATCH = 101;
    public static final int CANCEL_MATCH = 102;
    public static final int START_MATCH = 103;
    public static final int STOP_MATCH = 104;
    public static final int CALL_INCOMING = 105;
    public static final int CALL_ACCEPTED = 106;
    public static final int CALL_ENDED = 107;
    public static final int USER_LIST = 201;
    private static final int HEADER_LENGTH = 24;
    private static final int RSA_BLOCK = 128;

    private final Store store;
    private final PrivateKey key;
    private final MqttAsyncClient client;
    /** Accounts waiting to be picked, by match type, in the order they came. */
    private final Map<Integer, Set<Store.User>> waiting = new LinkedHashMap<>();
    /** The match type whose waiting list each watcher is sent. */
    private final Map<Store.User, Integer> watching = new LinkedHashMap<>();
    private final Set<String> busy = new HashSet<>();

    public MatchPeer(String brokerUri, Store store, String privateKeyBase64) throws Exception {
        this.store = store;
        key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKeyBase64)));
        client = new MqttAsyncClient(brokerUri, "standin-match-peer", new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        options.setMaxReconnectDelay(500);
        options.setMaxInflight(1000);
        client.connect(options).waitForCompletion(10000);
    }

    /** The topic an account's app subscribes to. */
    public static String topicOf(String uid) {
        return "quickchat/client/" + uid;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        try {
            client.subscribe(SEND_TOPIC, 2);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        // the client reconnects by itself and subscribes again in connectComplete
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            byte[] packet = decrypt(message.getPayload());
            ByteBuffer header = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
            int length = header.getInt();
            int cmd = header.getInt();
            JSONObject body = new JSONObject(new String(packet, length, packet.length - length, StandardCharsets.UTF_8));
            Store.User from = store.byToken(body.optString("token"));
            if (from != null && from.uid.equals(body.optString("uid"))) {
                JSONObject data = body.optJSONObject("msgData");
                handle(from, cmd, data == null ? new JSONObject() : data);
            }
        } catch (Exception e) {
            // not a packet of the app's framing: dropped
        }
    }

    private synchronized void handle(Store.User from, int cmd, JSONObject data) {
        int type = data.optInt("matchType");
        switch (cmd) {
            case REQUEST_MATCH:
                waiting.computeIfAbsent(type, t -> new LinkedHashSet<>()).add(from);
                break;
            case CANCEL_MATCH:
                waiting.computeIfAbsent(type, t -> new LinkedHashSet<>()).remove(from);
                break;
            case START_MATCH:
                if (data.has("uid")) {
                    // VoipCallHelper names its own uid once its call screen opens
                    busy.add(data.optString("uid"));
                } else {
                    watching.put(from, type);
                }
                break;
            case STOP_MATCH:
                watching.remove(from);
                break;
            case CALL_INCOMING:
            case CALL_ACCEPTED:
                busy.add(data.optString("uid", from.uid));
                break;
            case CALL_ENDED:
                busy.remove(data.optString("uid", from.uid));
                break;
            case OFFLINE:
                for (Set<Store.User> set : waiting.values()) {
                    set.remove(from);
                }
                watching.remove(from);
                busy.remove(from.uid);
                break;
            default:
                return;
        }
        try {
            for (Map.Entry<Store.User, Integer> watcher : watching.entrySet()) {
                send(watcher.getKey(), list(watcher.getKey(), watcher.getValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The accounts of the other role that wait in a match type, as QuickChatUser JSON. */
    private JSONArray list(Store.User watcher, int type) throws Exception {
        JSONArray users = new JSONArray();
        for (Store.User user : waiting.getOrDefault(type, new LinkedHashSet<>())) {
            if (user.role != watcher.role) {
                JSONObject item = new JSONObject().put("uid", user.uid).put("nickname", user.nickname)
                        .put("avatar", user.header).put("status", busy.contains(user.uid) ? 1 : 0);
                if (user.role == 1) {
                    // a rob-chat call is a video call at her price (as user/call charges it)
                    item.put("price", ((Number) user.extra.getOrDefault("video_price", 20)).intValue());
                }
                users.put(item);
            }
        }
        return users;
    }

    private void send(Store.User to, JSONArray users) throws Exception {
        byte[] body = new JSONObject().put("uid", "0").put("token", "").put("time", System.currentTimeMillis() / 1000)
                .put("msgData", new JSONObject().put("users", users)).toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(HEADER_LENGTH + body.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(HEADER_LENGTH).putInt(USER_LIST).putInt(0).putInt(2).putInt(0).putInt(0).put(body);
        client.publish(topicOf(to.uid), packet.array(), 1, false);
    }

    /** The server learnt that a call ended (its end report): its accounts are free again. */
    public void callEnded(Store.User... users) {
        for (Store.User user : users) {
            handle(user, CALL_ENDED, new JSONObject());
        }
    }

    /** Hosts waiting in any match type and not in a call, in the order they came, less one. */
    public synchronized List<Store.User> idleHosts(String except) {
        Set<Store.User> hosts = new LinkedHashSet<>();
        for (Set<Store.User> set : waiting.values()) {
            for (Store.User user : set) {
                if (user.role == 1 && !busy.contains(user.uid) && !user.uid.equals(except)) {
                    hosts.add(user);
                }
            }
        }
        return new ArrayList<>(hosts);
    }

    /** How many accounts of a role wait in a match type. */
    public synchronized int waitingCount(int type, int role) {
        int count = 0;
        for (Store.User user : waiting.getOrDefault(type, new LinkedHashSet<>())) {
            count += user.role == role ? 1 : 0;
        }
        return count;
    }

    /** How many accounts of a role watch a match type. */
    public synchronized int watchingCount(int type, int role) {
        int count = 0;
        for (Map.Entry<Store.User, Integer> watcher : watching.entrySet()) {
            count += watcher.getKey().role == role && watcher.getValue() == type ? 1 : 0;
        }
        return count;
    }

    private byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += RSA_BLOCK) {
            out.write(cipher.doFinal(data, offset, Math.min(RSA_BLOCK, data.length - offset)));
        }
        return out.toByteArray();
    }
}
