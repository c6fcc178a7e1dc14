// Stand-in: Apache HttpClient under its shortened name; hands on to the served httpclient 4.5.
package c.a.a.a;

import org.apache.http.HttpResponse;

/** HttpResponse */
public class u {

    private final HttpResponse response;

    public u(HttpResponse response) {
        this.response = response;
    }

    /** getStatusLine */
    public e0 h() {
        return new e0(response.getStatusLine());
    }
}
