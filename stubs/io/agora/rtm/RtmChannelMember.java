// Stand-in for the Agora RTM SDK's io.agora.rtm.RtmChannelMember: who joined, left or spoke in a
// channel (see RtmStandInHub).
package io.agora.rtm;

public class RtmChannelMember {
    private final String userId;
    private final String channelId;

    RtmChannelMember(String userId, String channelId) {
        this.userId = userId;
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelId() {
        return channelId;
    }
}
