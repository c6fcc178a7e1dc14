// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's account screens.
package standin.server;

final class AccountApi {
    private AccountApi() {
    }

    static void register(StandInServer server) {
    }
}
