// Part of the stand-in for the app's HTTP API server, which cannot be had here.
package standin.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Tells the other stand-ins (IM, signalling) about each session the server issues. */
public final class Sessions {
    private static final List<Consumer<Store.User>> listeners = new CopyOnWriteArrayList<>();

    private Sessions() {
    }

    public static void onIssue(Consumer<Store.User> listener) {
        listeners.add(listener);
    }

    static void tokenIssued(Store.User user) {
        for (Consumer<Store.User> listener : listeners) {
            listener.accept(user);
        }
    }
}
