// Stand-in for paho mqttv3's MqttMessage under its shortened name (g.b.a.a.a.o): extends the served
// class.
package g.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class o extends MqttMessage {

    public o(MqttMessage message) {
        super(message.getPayload());
        setQos(message.getQos());
        setRetained(message.isRetained());
        setId(message.getId());
    }

    /** getPayload */
    public byte[] b() {
        return getPayload();
    }
}
