// Stand-in for paho mqttv3's MqttCallback under its shortened name (g.b.a.a.a.i).
// MqttAndroidClient hands the served library's callbacks on to these methods.
package g.b.a.a.a;

public interface i {
    /** connectionLost */
    void a(Throwable cause);

    /** deliveryComplete */
    void a(c_2 token);

    /** messageArrived */
    void a(String topic, o message) throws Exception;
}
