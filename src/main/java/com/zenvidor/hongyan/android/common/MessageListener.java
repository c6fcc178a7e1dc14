/*
 * Base listener whose onMessage ignores the message; subclasses override it.
 */
package com.zenvidor.hongyan.android.common;

import io.rong.imlib.model.Message;

public class MessageListener {
    public void onMessage(Message message) {

    }
}
