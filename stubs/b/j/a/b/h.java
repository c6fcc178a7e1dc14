// Stand-in for a cloud storage upload SDK (not served) under its shortened name: a small working
// replacement that uploads by HTTP POST (multipart "file", "key", "token") through okhttp.
package b.j.a.b;

/** ResponseInfo: how an upload ended. */
public class h {

    public final int statusCode;
    public final String error;

    public h(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    /** isOK: the server accepted the upload (HTTP 200). */
    public boolean e() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
