// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's feed screens.
package standin.server;

final class FeedApi {
    private FeedApi() {
    }

    static void register(StandInServer server) {
    }
}
