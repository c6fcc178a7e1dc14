// Part of the stand-in for the app's HTTP API server, which cannot be had here.
package standin.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request as an endpoint sees it: its path, parameters, uploaded files and caller. */
public class Call {
    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, List<String>> headers;
    /** The reply envelope's "msg"; an endpoint may set it ("ok" otherwise). */
    public String msg = "ok";
    /** The signed-in caller, found from a token the request carries; null when there is none. */
    public final Store.User user;

    Call(String method, String path, Map<String, List<String>> headers, Store.User user) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.user = user;
    }

    /** The same call, made by the given account. */
    Call withUser(Store.User caller) {
        Call call = new Call(method, path, headers, caller);
        call.params.putAll(params);
        call.files.putAll(files);
        return call;
    }

    public String get(String name) {
        return params.get(name);
    }

    public String get(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int getInt(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A parameter that must be present and non-empty. */
    public String require(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(1, "missing " + name);
        }
        return value;
    }

    /** The caller, who must be signed in. */
    public Store.User me() {
        if (user == null) {
            throw new ApiError(401, "not signed in");
        }
        return user;
    }
}
