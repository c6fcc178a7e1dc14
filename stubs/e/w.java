// Stand-in: okhttp3 under its shortened name; hands on to the served okhttp 3.12.
package e;

import okhttp3.OkHttpClient;

/** OkHttpClient */
public class w extends OkHttpClient {

    /** newCall */
    public e a(z request) {
        return new e(newCall(request.request));
    }
}
