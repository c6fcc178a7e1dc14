package com.zenvidor.hongyan.android.function.voip;

/**
 * Call events that CallProxy hands to the one screen or popup handling the current call.
 */
public interface CallListener {

    /** The call ended, locally or remotely, for the given reason. */
    void onCallDisconnected(CallEndReason reason);

    /** The other side accepted (state is its uid); the channels can be joined. */
    void onRemoteEvent(int state, MediaType type);

    /** The media channel was left, so the end of the call can be handled. */
    void onCallStarted();

    /** The RTM channel of the call was joined (uid is the channel name). */
    void onMessageReceived(String uid);

    /** The media channel was joined: the call is connected (time is the local uid). */
    void onCallProgress(int time);
}
