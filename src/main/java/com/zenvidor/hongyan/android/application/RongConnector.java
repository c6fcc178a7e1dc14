/*
 * Starts a Rong IM connection with the account's rong token unless one is already up, logging
 * elapsed times from the start of the attempt. A successful connect turns off attached user info,
 * installs a RongConnectionStatusListener and sends pending messages; errors and an incorrect
 * token are only logged.
 */
package com.zenvidor.hongyan.android.application;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.helper.PendingMessageSender;
import com.zenvidor.hongyan.android.log.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class RongConnector {
    public static final String TAG = "e";

    public static void connectRongIm() {
        if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        // getAccountInfo is dereferenced directly, so an account must be loaded before this is
        // called.
        String mToken = AccountManager.getInstance().getAccountInfo().getRong_token();
        // startTime is taken just before the token read, so this first elapsed value covers only
        // that read.
        Logger.logInfo(TAG, "connectRongIm hasToken:" + (mToken != null) + ",after start time:" + (System.currentTimeMillis() - startTime));
        // Without a token no connection is attempted and none of the callbacks run.
        if (mToken != null) {
            RongIM.connect(mToken, new RongIMClient.ConnectCallback() {
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Logger.log(TAG, "onError:" + errorCode + ",after start time :" + (System.currentTimeMillis() - startTime));
                }

                @Override
                public void onTokenIncorrect() {
                    Logger.logInfo(TAG, "onTokenIncorrect");
                }

                @Override
                public void onSuccess(String s) {
                    Logger.logInfo(TAG, "connectRongIm onSuccess：" + s + ",after start time :" + (System.currentTimeMillis() - startTime));
                    // Pending messages are still sent after the connect even when
                    // RongIM.getInstance returns null.
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().setMessageAttachedUserInfo(false);
                        RongIM.setConnectionStatusListener(new RongConnectionStatusListener());
                    }
                    // Charge tips that an earlier run could not send go out now.
                    new PendingMessageSender().loadAndSend();
                }
            });
        }
    }
}
