// Stand-in: okhttp3 under its shortened name; hands on to the served okhttp 3.12.
package e;

import java.io.Closeable;
import java.io.InputStream;

import okhttp3.ResponseBody;

/** ResponseBody */
public class c0 implements Closeable {

    private final ResponseBody body;

    c0(ResponseBody body) {
        this.body = body;
    }

    /** byteStream */
    public InputStream a() {
        return body.byteStream();
    }

    /** contentLength */
    public long c() {
        return body.contentLength();
    }

    @Override
    public void close() {
        body.close();
    }
}
