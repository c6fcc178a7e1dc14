// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's rooms screens.
package standin.server;

final class RoomsApi {
    private RoomsApi() {
    }

    static void register(StandInServer server) {
    }
}
