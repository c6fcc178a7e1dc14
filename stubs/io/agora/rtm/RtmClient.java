// Stand-in for the Agora RTM SDK's client (io.agora.rtm.RtmClient): login, peer messages and
// channels, backed by RtmStandInHub, which records what this client does and plays the other users.
package io.agora.rtm;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RtmClient {
    private final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager(this);
    private final List<RtmChannel> channels = new ArrayList<>();
    private volatile String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    /** The newest client is the one RtmStandInHub talks to. */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        // The context and appId are ignored here, while the SDK uses the app ID to reach its
        // service.
        RtmClient client = new RtmClient(listener);
        RtmStandInHub.register(client);
        return client;
    }

    /** Fails with LOGIN_ALREADY while logged in, and with INVALID_ARGUMENT without a user id. */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        // The token is never checked, so any value, null included, logs in.
        if (TextUtils.isEmpty(userId)) {
            RtmStandInHub.fail(callback, RtmStatusCode.ErrorCode.INVALID_ARGUMENT, "empty user id");
            return;
        }
        synchronized (this) {
            if (this.userId != null) {
                RtmStandInHub.fail(callback, RtmStatusCode.ErrorCode.LOGIN_ALREADY, "already logged in");
                return;
            }
            this.userId = userId;
        }
        // Only CONNECTED is reported, whereas the SDK reports CONNECTING before it.
        RtmStandInHub.deliver(() -> listener.onConnectionStateChanged(
                RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS));
        RtmStandInHub.succeed(callback, null);
    }

    /** Leaves every joined channel; reports DISCONNECTED only when it was logged in. */
    public void logout(ResultCallback<Void> callback) {
        String was;
        synchronized (this) {
            was = userId;
            userId = null;
        }
        leaveAll(was);
        if (was != null) {
            RtmStandInHub.deliver(() -> listener.onConnectionStateChanged(
                    RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT));
        }
        RtmStandInHub.succeed(callback, null);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        return new RtmChannel(this, channelId, channelListener);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        if (userId == null) {
            RtmStandInHub.fail(callback, RtmStatusCode.ErrorCode.NOT_LOGGED_IN, "not logged in");
            return;
        }
        // The text is only recorded for RtmStandInHub.sentPeerMessages(); no peer receives it, and
        // it succeeds for any peerId, reachable or not.
        RtmStandInHub.peerMessageSent(peerId, message.getText());
        RtmStandInHub.succeed(callback, null);
    }

    /**
     * Returns 0 without writing any log, unlike the SDK; setLogFilter likewise ignores its filter.
     */
    public int setLogFile(String path) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    // region for the stand-in classes

    String getLoggedInUserId() {
        return userId;
    }

    RtmClientListener getListener() {
        return listener;
    }

    synchronized void channelJoined(RtmChannel channel) {
        channels.add(channel);
    }

    synchronized void channelLeft(RtmChannel channel) {
        channels.remove(channel);
    }

    synchronized List<RtmChannel> joinedChannels(String channelId) {
        List<RtmChannel> result = new ArrayList<>();
        for (RtmChannel channel : channels) {
            if (channel.getId().equals(channelId)) {
                result.add(channel);
            }
        }
        return result;
    }

    private void leaveAll(String uid) {
        List<RtmChannel> joined;
        synchronized (this) {
            joined = new ArrayList<>(channels);
            channels.clear();
        }
        for (RtmChannel channel : joined) {
            channel.dropped(uid);
        }
    }

    void connectionStateChanged(final int state, final int reason) {
        if (state == RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED
                || state == RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED) {
            String was;
            synchronized (this) {
                was = userId;
                userId = null;
            }
            leaveAll(was);
        }
        RtmStandInHub.deliver(() -> listener.onConnectionStateChanged(state, reason));
    }

    // endregion
}
