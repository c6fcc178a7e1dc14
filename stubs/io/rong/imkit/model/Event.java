// Stand-in for the IM SDK's kit events (io.rong.imkit.model.Event), posted on RongContext's bus.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class Event {

    /** A message was received (after the app's receive listener ran). */
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }
    }

    /** Stored messages or conversations changed (sent, received, inserted, deleted, removed, pinned). */
    public static class MessagesChangedEvent {
    }
}
