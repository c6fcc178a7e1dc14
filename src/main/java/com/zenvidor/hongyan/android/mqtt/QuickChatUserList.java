/*
 * Wraps a list of QuickChatUser entries in a single public field.
 */
package com.zenvidor.hongyan.android.mqtt;

import java.util.List;

public class QuickChatUserList {
    public List<QuickChatUser> users;
}
