// Stand-in for paho mqttv3's IMqttActionListener under its shortened name (g.b.a.a.a.a_2).
// MqttAndroidClient hands the served library's onSuccess/onFailure on to these two methods.
package g.b.a.a.a;

public interface a_2 {
    /** onSuccess */
    void a(e_2 token);

    /** onFailure */
    void a(e_2 token, Throwable exception);
}
