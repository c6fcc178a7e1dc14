// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's calls screens.
package standin.server;

final class CallsApi {
    private CallsApi() {
    }

    static void register(StandInServer server) {
    }
}
