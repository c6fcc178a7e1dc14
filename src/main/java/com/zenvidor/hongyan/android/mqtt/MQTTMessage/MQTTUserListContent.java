package com.zenvidor.hongyan.android.mqtt.MQTTMessage;

import com.zenvidor.hongyan.android.mqtt.QuickChatUser;

import java.util.List;

/**
 * Content of USER_LIST: the users currently waiting for a quick chat.
 */
public class MQTTUserListContent extends MQTTAbstractContent {
    private List<QuickChatUser> users;

    public List<QuickChatUser> getUsers() {
        return users;
    }

    @Override
    public MQTTMessageCMD messageCMD() {
        return MQTTMessageCMD.USER_LIST;
    }
}
