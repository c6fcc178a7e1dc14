// Stand-in for paho mqttv3's IMqttDeliveryToken under its shortened name (g.b.a.a.a.c_2): wraps the
// served org.eclipse.paho.client.mqttv3.IMqttDeliveryToken.
package g.b.a.a.a;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class c_2 extends e_2 {
    public c_2(IMqttDeliveryToken token) {
        super(token);
    }
}
