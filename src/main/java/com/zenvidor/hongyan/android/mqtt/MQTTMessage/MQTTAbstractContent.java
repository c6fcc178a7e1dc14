package com.zenvidor.hongyan.android.mqtt.MQTTMessage;

/**
 * The "msgData" of a match-channel message; its fields are written as JSON by Gson.
 */
public abstract class MQTTAbstractContent {

    public abstract MQTTMessageCMD messageCMD();
}
