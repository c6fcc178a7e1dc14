/*
 * Holds the six int fields of the 24-byte packet header that MQTTManager writes in encodePacket
 * and reads in handleMessage. headerLength defaults to 24, and handleMessage overwrites it with
 * the value read from the payload.
 */
package com.zenvidor.hongyan.android.mqtt;

import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTMessageCMD;

public class MessageHeader {
    public MessageHeader() {
    }

    public MessageHeader(MQTTMessageCMD cmd, int clientVersion, int protocolVersion, int userId, int userRole) {
        this.cmd = cmd;
        this.clientVersion = clientVersion;
        this.protocolVersion = protocolVersion;
        this.userId = userId;
        this.userRole = userRole;
    }

    public int headerLength = 24;
    public MQTTMessageCMD cmd;
    public int clientVersion;
    public int protocolVersion;
    public int userId;
    public int userRole;
}
