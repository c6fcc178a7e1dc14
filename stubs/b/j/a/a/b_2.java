// Stand-in for a cloud storage upload SDK (not served) under its shortened name: a small working
// replacement that uploads by HTTP POST (multipart "file", "key", "token") through okhttp.
package b.j.a.a;

import com.zenvidor.hongyan.android.common.ApiUrls;

/** Zone: where uploads go. */
public class b_2 {

    /** The app's own API server, at its "upload" path. */
    public static final b_2 c = new b_2(null);

    private final String upUrl;

    public b_2(String upUrl) {
        this.upUrl = upUrl;
    }

    public String getUpUrl() {
        return upUrl != null ? upUrl : ApiUrls.apiUrl("upload");
    }
}
