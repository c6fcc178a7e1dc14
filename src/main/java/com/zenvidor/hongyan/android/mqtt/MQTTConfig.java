/*
 * Plain holder of the settings MQTTManager.connect reads. Host and port form the server URI and,
 * with role and login UID, the client id, but only when a new client is created. User name,
 * password and the will message go into connect options that are built only once per session.
 * Topics are subscribed at QoS 2 after every successful connect or reconnect. The send topic
 * receives every published message and the will. The listener hears about lost connections and
 * about successful reconnects.
 */
package com.zenvidor.hongyan.android.mqtt;

import java.util.List;

public class MQTTConfig {
    private String loginToken;
    private String loginUID;
    private String host;
    private int port;
    private String userName;
    private String password;

    /**
     * Stored as given, not copied; each connect and reconnect iterates this list to subscribe.
     */
    private List<String> topics;
    private String sendTopic;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * A value of 1 makes the client id prefix LYU; any other value gives LYB.
     */
    private int role;

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getLoginUID() {
        return loginUID;
    }

    public void setLoginUID(String loginUID) {
        this.loginUID = loginUID;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }


    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<String> getTopics() {
        return topics;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    public MQTTConnectionListener getListener() {
        return listener;
    }

    public void setListener(MQTTConnectionListener listener) {
        this.listener = listener;
    }

    private MQTTConnectionListener listener;


    public String getSendTopic() {
        return sendTopic;
    }

    public void setSendTopic(String sendTopic) {
        this.sendTopic = sendTopic;
    }
}
