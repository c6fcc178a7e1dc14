package com.zenvidor.hongyan.android.mqtt;

import com.zenvidor.hongyan.android.function.message.rsa.RsaCipher;
import com.zenvidor.hongyan.android.testing.AppDriver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

import standin.match.MatchPeer;
import standin.server.QuickApi;
import standin.server.Store;

/**
 * Another account's app on the match channel, as tests play it: it connects to the broker the
 * server names, sends commands in the app's framing, and keeps the last user list it was sent.
 */
public final class MatchHost implements AutoCloseable {
    public final Store.User account;
    private final MqttClient client;
    private final String sendTopic;
    private volatile List<String> listed;

    public MatchHost(Store.User account) throws Exception {
        this.account = account;
        JSONObject config = QuickApi.matchConfig(AppDriver.server(), account);
        client = new MqttClient("tcp://" + config.getString("host") + ":" + config.getInt("port"),
                "test-" + account.uid + "-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setMaxReconnectDelay(500);
        client.connect(options);
        client.subscribe(config.getJSONArray("topics").getString(0), 1, (topic, message) -> {
            byte[] packet = message.getPayload();
            JSONObject body = new JSONObject(new String(packet, 24, packet.length - 24, StandardCharsets.UTF_8));
            JSONArray users = body.getJSONObject("msgData").getJSONArray("users");
            List<String> uids = new ArrayList<>();
            for (int i = 0; i < users.length(); i++) {
                uids.add(users.getJSONObject(i).getString("uid") + (users.getJSONObject(i).getInt("status") == 1 ? " busy" : ""));
            }
            listed = uids;
        });
        sendTopic = config.getString("send_topic");
    }

    /** Sends a command with its msgData, as MatchApi does. */
    public void send(int cmd, int matchType, String uid) throws Exception {
        JSONObject data = new JSONObject().put("matchType", matchType).put("matchMode", 0);
        if (uid != null) {
            data.put("uid", uid);
        }
        byte[] body = new JSONObject().put("uid", account.uid).put("token", account.token())
                .put("time", System.currentTimeMillis() / 1000).put("msgData", data).toString()
                .getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(24 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(24).putInt(cmd).putInt(1).putInt(2).putInt(0).putInt(account.role == 1 ? 2 : 1).put(body);
        client.publish(sendTopic, RsaCipher.encrypt(packet.array(), RsaCipher.loadPublicKey(RsaCipher.PUBLIC_KEY)), 2, false);
    }

    /** Waits to be picked in a match type (a host in rob chat: 2). */
    public MatchHost waitIn(int matchType) throws Exception {
        send(MatchPeer.REQUEST_MATCH, matchType, null);
        return this;
    }

    /** The uids of the last user list this account was sent (" busy" after one in a call), or null. */
    public List<String> listed() {
        return listed;
    }

    public boolean connected() {
        return client.isConnected();
    }

    /** The app goes away: the server is told as by its will message. */
    @Override
    public void close() throws Exception {
        send(MatchPeer.OFFLINE, 0, null);
        client.disconnect();
        client.close();
    }
}
