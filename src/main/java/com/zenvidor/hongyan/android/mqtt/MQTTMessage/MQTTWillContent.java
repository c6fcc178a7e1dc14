package com.zenvidor.hongyan.android.mqtt.MQTTMessage;

/**
 * Content of the will message that tells the server this client went offline.
 */
public class MQTTWillContent extends MQTTAbstractContent {

    @Override
    public MQTTMessageCMD messageCMD() {
        return MQTTMessageCMD.OFFLINE;
    }
}
