// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's money screens.
package standin.server;

final class MoneyApi {
    private MoneyApi() {
    }

    static void register(StandInServer server) {
    }
}
