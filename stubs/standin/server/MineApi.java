// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's mine screens.
package standin.server;

final class MineApi {
    private MineApi() {
    }

    static void register(StandInServer server) {
    }
}
