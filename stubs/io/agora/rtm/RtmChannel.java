// Stand-in for the Agora RTM SDK's io.agora.rtm.RtmChannel: one channel this client joins and
// leaves; other users' joins, leaves and messages come from RtmStandInHub.
package io.agora.rtm;

public class RtmChannel {
    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private volatile boolean joined;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public String getId() {
        return channelId;
    }

    public void join(ResultCallback<Void> callback) {
        String uid = client.getLoggedInUserId();
        if (uid == null) {
            RtmStandInHub.fail(callback, RtmStatusCode.ErrorCode.NOT_LOGGED_IN, "not logged in");
            return;
        }
        // A repeat join while already joined succeeds again and records nothing new, where the SDK
        // reports an already-joined error.
        if (!joined) {
            joined = true;
            client.channelJoined(this);
            RtmStandInHub.memberJoined(channelId, uid);
        }
        RtmStandInHub.succeed(callback, null);
    }

    public void leave(ResultCallback<Void> callback) {
        if (!joined) {
            RtmStandInHub.fail(callback, RtmStatusCode.ErrorCode.NOT_IN_CHANNEL, "not in channel " + channelId);
            return;
        }
        client.channelLeft(this);
        dropped(client.getLoggedInUserId());
        RtmStandInHub.succeed(callback, null);
    }

    RtmChannelListener getListener() {
        return listener;
    }

    void dropped(String uid) {
        joined = false;
        if (uid != null) {
            RtmStandInHub.memberLeft(channelId, uid);
        }
    }
}
