// Stand-in: okhttp3 under its shortened name; hands on to the served okhttp 3.12.
package e;

import java.io.Closeable;

import okhttp3.Response;

/** Response (final in the library, so wrapped). */
public class b0 implements Closeable {

    private final Response response;

    b0(Response response) {
        this.response = response;
    }

    /** isSuccessful */
    public boolean A() {
        return response.isSuccessful();
    }

    /** body */
    public c0 a() {
        return response.body() != null ? new c0(response.body()) : null;
    }

    @Override
    public void close() {
        response.close();
    }
}
