// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's messages screens.
package standin.server;

final class MessagesApi {
    private MessagesApi() {
    }

    static void register(StandInServer server) {
        // The IM service accepts the IM token that the server issued with each session.
        Sessions.onIssue(user -> io.rong.imlib.ImStandInHub.registerToken(user.rongToken(), user.uid));
    }
}
