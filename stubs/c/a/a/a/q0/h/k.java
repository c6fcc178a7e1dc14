// Stand-in: Apache HttpClient under its shortened name; hands on to the served httpclient 4.5.
package c.a.a.a.q0.h;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/** DefaultHttpClient */
public class k extends DefaultHttpClient {

    /** execute */
    public c.a.a.a.u a(HttpUriRequest request) throws IOException {
        return new c.a.a.a.u(execute(request));
    }
}
