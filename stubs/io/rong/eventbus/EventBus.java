// Stand-in for the IM SDK's bundled event bus (io.rong.eventbus): hands on to the served
// de.greenrobot:eventbus 2.4.0, whose subscribers receive events in onEvent/onEventMainThread/
// onEventBackgroundThread/onEventAsync methods.
package io.rong.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    /** A bus of its own, separate from the default one. */
    public EventBus() {
        super();
    }

    /** The process-wide bus. */
    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
