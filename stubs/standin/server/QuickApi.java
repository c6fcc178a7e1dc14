// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's quick-chat screens.
package standin.server;

final class QuickApi {
    private QuickApi() {
    }

    static void register(StandInServer server) {
    }
}
