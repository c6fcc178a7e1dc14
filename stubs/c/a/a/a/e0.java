// Stand-in: Apache HttpClient under its shortened name; hands on to the served httpclient 4.5.
package c.a.a.a;

import org.apache.http.StatusLine;

/** StatusLine */
public class e0 {

    private final StatusLine statusLine;

    public e0(StatusLine statusLine) {
        this.statusLine = statusLine;
    }

    /** getStatusCode */
    public int b() {
        return statusLine.getStatusCode();
    }
}
