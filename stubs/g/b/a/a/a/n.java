// Stand-in for paho mqttv3's MqttException under its shortened name (g.b.a.a.a.n): extends the
// served class and carries the reason and cause of the exception it wraps.
package g.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttException;

public class n extends MqttException {

    public n(MqttException cause) {
        super(cause.getReasonCode(), cause.getCause() != null ? cause.getCause() : cause);
    }
}
