// Stand-in for paho mqttv3's MqttConnectOptions under its shortened name (g.b.a.a.a.l): extends the
// served class, the short setters hand on to the real ones.
package g.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class l extends MqttConnectOptions {

    /** setCleanSession */
    public void b(boolean cleanSession) {
        setCleanSession(cleanSession);
    }

    /** setAutomaticReconnect */
    public void a(boolean automaticReconnect) {
        setAutomaticReconnect(automaticReconnect);
    }

    /** setKeepAliveInterval, in seconds */
    public void a(int keepAliveInterval) {
        setKeepAliveInterval(keepAliveInterval);
    }

    /** setConnectionTimeout, in seconds */
    public void b(int connectionTimeout) {
        setConnectionTimeout(connectionTimeout);
    }

    /** setUserName */
    public void a(String userName) {
        setUserName(userName);
    }

    /** setPassword */
    public void a(char[] password) {
        setPassword(password);
    }

    /** setWill */
    public void a(String topic, byte[] payload, int qos, boolean retained) {
        setWill(topic, payload, qos, retained);
    }
}
