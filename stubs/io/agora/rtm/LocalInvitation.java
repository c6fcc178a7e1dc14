// Stand-in for the Agora RTM SDK's io.agora.rtm.LocalInvitation: a call invitation this client
// sends. Its state moves as RtmStandInHub reports the callee's answer.
package io.agora.rtm;

public class LocalInvitation {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SENT_TO_REMOTE = 1;
    public static final int STATE_RECEIVED_BY_REMOTE = 2;
    public static final int STATE_ACCEPTED_BY_REMOTE = 3;
    public static final int STATE_REFUSED_BY_REMOTE = 4;
    public static final int STATE_CANCELED = 5;
    public static final int STATE_FAILURE = 6;

    private final String calleeId;
    private String content;
    private String channelId;
    private volatile String response;
    private volatile int state = STATE_IDLE;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /** The callee's answer text, set when it accepts or refuses. */
    public String getResponse() {
        return response;
    }

    public int getState() {
        return state;
    }

    void answered(int state, String response) {
        this.state = state;
        this.response = response;
    }

    @Override
    public String toString() {
        return "LocalInvitation{to=" + calleeId + ", channel=" + channelId + ", state=" + state
                + ", content=" + content + "}";
    }
}
