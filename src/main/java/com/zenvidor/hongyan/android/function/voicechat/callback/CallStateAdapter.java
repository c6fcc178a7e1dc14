/*
 * Gives each of the five CallListener callbacks an empty body: disconnect, remote event, start,
 * received message and progress. A class that extends this instead of implementing CallListener
 * directly overrides only the events it needs and still compiles.
 */
package com.zenvidor.hongyan.android.function.voicechat.callback;

import com.zenvidor.hongyan.android.function.voip.CallEndReason;
import com.zenvidor.hongyan.android.function.voip.CallListener;
import com.zenvidor.hongyan.android.function.voip.MediaType;

/**
 * A CallListener that ignores every call event; subclasses override the ones they need.
 */
public class CallStateAdapter implements CallListener {
    @Override
    public void onCallDisconnected(CallEndReason reason) {
    }

    @Override
    public void onRemoteEvent(int state, MediaType type) {
    }

    @Override
    public void onCallStarted() {
    }

    @Override
    public void onMessageReceived(String uid) {
    }

    @Override
    public void onCallProgress(int time) {
    }
}
