package com.zenvidor.hongyan.android.mqtt.MQTTMessage;

/**
 * Content of the match and call-state commands that MatchApi sends.
 */
public class MQTTMatchContent extends MQTTAbstractContent {
    private transient MQTTMessageCMD cmd;
    /** 1 beg chat, 2 rob chat; 0 when a uid is sent instead */
    private int matchType;
    private int matchMode;
    private String uid;

    public MQTTMatchContent(MQTTMessageCMD cmd, int matchType, int matchMode, String uid) {
        this.cmd = cmd;
        this.matchType = matchType;
        this.matchMode = matchMode;
        this.uid = uid;
    }

    @Override
    public MQTTMessageCMD messageCMD() {
        return cmd;
    }
}
