package com.zenvidor.hongyan.android.function.voip;

/**
 * Hands the signalling and media events of the current 1v1 call to the one CallListener set,
 * if any. Events arrive on whatever thread reports them; listeners post to their own thread.
 */
public class CallProxy {

    private static CallProxy instance;

    private volatile CallListener callListener;

    public static synchronized CallProxy getInstance() {
        if (instance == null) {
            instance = new CallProxy();
        }
        return instance;
    }

    /**
     * Replaces the listener; null stops delivery.
     */
    public void setCallListener(CallListener listener) {
        this.callListener = listener;
    }

    public void onCallDisconnected(CallEndReason reason) {
        CallListener listener = callListener;
        if (listener != null) {
            listener.onCallDisconnected(reason);
        }
    }

    /**
     * The same as onCallDisconnected.
     */
    public void endCall(CallEndReason reason) {
        onCallDisconnected(reason);
    }

    public void onCallAccepted(int uid, MediaType type) {
        CallListener listener = callListener;
        if (listener != null) {
            listener.onRemoteEvent(uid, type);
        }
    }

    public void onMessageReceived(String channelName) {
        CallListener listener = callListener;
        if (listener != null) {
            listener.onMessageReceived(channelName);
        }
    }

    public void onCallProgress(int uid) {
        CallListener listener = callListener;
        if (listener != null) {
            listener.onCallProgress(uid);
        }
    }

    public void onCallStarted() {
        CallListener listener = callListener;
        if (listener != null) {
            listener.onCallStarted();
        }
    }
}
