/*
 * Forwards each Rong connection status change to the app event bus by wrapping it in a Message for
 * a Handler. As a result, sfApplication.postEvent runs on the looper thread of whoever created
 * this listener, not on the thread that calls onChanged.
 */
package com.zenvidor.hongyan.android.application;

import android.os.Handler;
import android.os.Message;

import com.zenvidor.hongyan.android.log.Logger;

import io.rong.imlib.RongIMClient;

public class RongConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
    private static final String TAG = "b";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sfApplication.postEvent(msg.obj);
        }
    };

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        Message message = new Message();
        message.obj = connectionStatus;
        handler.sendMessage(message);
        Logger.logInfo(TAG, "======connectionStatus========" + connectionStatus);
    }
}
