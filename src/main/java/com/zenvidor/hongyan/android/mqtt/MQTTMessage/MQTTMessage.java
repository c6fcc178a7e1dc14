/*
 * Pairs one content object with the sender's uid and token and a send time in whole seconds. The
 * time is taken when the message is constructed, and setTime can replace it.
 */
package com.zenvidor.hongyan.android.mqtt.MQTTMessage;

/**
 * Body of a match-channel packet, sent as JSON: {"uid", "token", "time" (seconds), "msgData"}.
 */
public class MQTTMessage<T extends MQTTAbstractContent> {
    private String uid;
    private String token;
    private long time;
    private T msgData;

    public MQTTMessage(String uid, String token) {
        this.uid = uid;
        this.token = token;
        // Integer division drops the milliseconds. For example, 12345 ms becomes 12.
        this.time = System.currentTimeMillis() / 1000;
    }

    public MQTTMessage(String uid, String token, T msgData) {
        this(uid, token);
        this.msgData = msgData;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public T getMsgData() {
        return msgData;
    }

    public void setMsgData(T msgData) {
        this.msgData = msgData;
    }
}
