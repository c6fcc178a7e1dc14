// Stand-in for the Agora RTM SDK's io.agora.rtm.RemoteInvitation: a call invitation this client
// receives (from RtmStandInHub.inviteFrom). Its state records this client's answer.
package io.agora.rtm;

public class RemoteInvitation {
    public static final int STATE_INVITATION_RECEIVED = 1;
    public static final int STATE_ACCEPTED = 3;
    public static final int STATE_REFUSED = 4;
    public static final int STATE_CANCELED = 5;
    public static final int STATE_FAILURE = 6;

    private final String callerId;
    private final String content;
    private final String channelId;
    private volatile String response;
    private volatile int state = STATE_INVITATION_RECEIVED;

    RemoteInvitation(String callerId, String content, String channelId) {
        this.callerId = callerId;
        this.content = content;
        this.channelId = channelId;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "RemoteInvitation{from=" + callerId + ", channel=" + channelId + ", state=" + state
                + ", content=" + content + "}";
    }
}
