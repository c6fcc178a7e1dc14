package com.zenvidor.hongyan.android.function.voip.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A hangup notice for one call channel. Sent as JSON in an RTM peer message (VoipHelper) and
 * received the same way, or from the server in an extension message of type 8.
 */
public class HangupMessageBean implements IBean {
    public static final int REASON_HANGUP = 1;

    private String channel_name;
    private int reason;

    public HangupMessageBean(String channel_name, int reason) {
        this.channel_name = channel_name;
        this.reason = reason;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public int getReason() {
        return reason;
    }
}
