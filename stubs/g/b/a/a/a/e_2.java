// Stand-in for paho mqttv3's IMqttToken under its shortened name (g.b.a.a.a.e_2): wraps the served
// org.eclipse.paho.client.mqttv3.IMqttToken.
package g.b.a.a.a;

import org.eclipse.paho.client.mqttv3.IMqttToken;

public class e_2 {
    protected final IMqttToken token;

    public e_2(IMqttToken token) {
        this.token = token;
    }

    /** getMessageId; 0 when there is no token. */
    public int a() {
        return token == null ? 0 : token.getMessageId();
    }
}
