// Stand-in: Apache HttpClient under its shortened name; hands on to the served httpclient 4.5.
package c.a.a.a.j0.t;

import org.apache.http.client.methods.HttpGet;

/** HttpGet */
public class g_2 extends HttpGet {

    public g_2(String uri) {
        super(uri);
    }
}
