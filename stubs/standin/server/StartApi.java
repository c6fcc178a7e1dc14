// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's start (clock check, shared config, session refresh, IM tokens).
package standin.server;

import org.json.JSONObject;

public final class StartApi {
    private StartApi() {
    }

    /** The shared config that app/coqq hands out; tests and the start command may change it. */
    public static JSONObject config(StandInServer server) {
        return server.store.table("config", JSONObject::new);
    }

    static void register(StandInServer server) {
        // The client's clock ("bs") against the server's.
        server.route("tic", call -> new JSONObject()
                .put("time", System.currentTimeMillis())
                .put("bs", call.get("bs", "")));
        server.route("app/coqq", call -> {
            synchronized (config(server)) {
                return new JSONObject(config(server).toString());
            }
        });
        StandInServer.Endpoint refresh = call -> {
            Store.User user = call.me();
            server.store.newImToken(user);
            return new JSONObject().put("token", user.rongToken());
        };
        server.route("refreshrongcloudtoken", refresh);
        server.route("beauty/refreshrongcloudtoken", refresh);
        server.route("rongcloudtoken", refresh);
        // The IM user refresh only needs a current session.
        StandInServer.Endpoint userRefresh = call -> {
            call.me();
            return null;
        };
        server.route("rongclouduserrefresh", userRefresh);
        server.route("beauty/rongclouduserrefresh", userRefresh);
    }
}
