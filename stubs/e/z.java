// Stand-in: okhttp3 under its shortened name; hands on to the served okhttp 3.12.
package e;

import okhttp3.Request;

/** Request (final in the library, so wrapped). */
public class z {

    final Request request;

    z(Request request) {
        this.request = request;
    }

    /** Request.Builder */
    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** addHeader */
        public a_2 a(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** url */
        public a_2 b(String url) {
            builder.url(url);
            return this;
        }

        /** build */
        public z a() {
            return new z(builder.build());
        }
    }
}
