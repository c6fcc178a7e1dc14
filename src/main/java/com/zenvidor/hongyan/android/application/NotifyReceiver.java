/*
 * Reacts to a tapped-notification broadcast by opening a screen. When Rong IM is connected, an
 * extension message taken from the extras opens the visited list, a fake call or a private chat
 * depending on its type, and a plain notification opens a private chat. When not connected, the
 * same intent is forwarded to LaunchPageActivity.
 */
package com.zenvidor.hongyan.android.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class NotifyReceiver extends BroadcastReceiver {

    public NotifyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any status other than CONNECTED, including connecting, sends the user through the launch
        // page.
        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            if (intent.getBooleanExtra("isExtentionMessage", false)) {
                ExtentionMessage message = intent.getParcelableExtra("extentionMessage");
                // An intent flagged as an extension message but lacking the parcelable message
                // does nothing.
                if (message == null) {
                    return;
                }
                // Types other than 3, 4 and 9 open nothing.
                if (message.getType() == 3) {
                    BeautyVisitedListActivity.start(sfApplication.getContext());
                } else if (message.getType() == 4) {
                    ExtentionValue.FakeCallValueBean valueBean = ExtentionValue.parseValue(message.getMsgInfo(), ExtentionValue.FakeCallValueBean.class);
                    MainActivity.launchForFakeCall(sfApplication.getContext(), valueBean);
                } else if (message.getType() == 9) {
                    ExtentionValue.WakeUpOrOnlineValueBean valueBean = ExtentionValue.parseValue(message.getMsgInfo(), ExtentionValue.WakeUpOrOnlineValueBean.class);
                    sfApplication.getInstance().
                            startConversation(context,
                                    Conversation.ConversationType.PRIVATE,
                                    valueBean.getBeautyId(),
                                    valueBean.getNickName()
                            );
                }
            } else {
                // targetId becomes the conversation peer and title its display name.
                String pushId = intent.getStringExtra("targetId");
                String url = intent.getStringExtra("url");
                String title = intent.getStringExtra("title");
                sfApplication.getInstance().
                        startConversation(context,
                                Conversation.ConversationType.PRIVATE,
                                pushId,
                                title
                        );
            }
        } else {
            // Reusing the intent carries its extras to the launch page; FLAG_ACTIVITY_NEW_TASK is
            // needed because a receiver's context is not an activity.
            intent.setClass(context, LaunchPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
