package com.zenvidor.hongyan.android.function.voicechat.handler;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every message of the open room to each registered listener, in registration order. Each
 * listener picks the message types it handles.
 */
public class RoomMessageDispatcher {

    public interface Listener {
        void onMessage(Message message);
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void dispatch(Message message) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onMessage(message);
        }
    }

    public void clear() {
        listeners.clear();
    }
}
