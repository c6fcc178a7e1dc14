// Stand-in for a cloud storage upload SDK (not served) under its shortened name: a small working
// replacement that uploads by HTTP POST (multipart "file", "key", "token") through okhttp.
package b.j.a.c;

import org.json.JSONObject;

/** UpCompletionHandler, called on the main thread; response is the reply JSON or null. */
public interface h {

    void a(String key, b.j.a.b.h info, JSONObject response);
}
