// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's youth and plugin and update screens.
package standin.server;

final class CoreApi {
    private CoreApi() {
    }

    static void register(StandInServer server) {
    }
}
