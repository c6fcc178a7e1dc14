package com.zenvidor.hongyan.android.function.message;

import android.content.Context;

import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.MessageUpdateEvent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * Hands the IM kit the app's listeners, right after it is initialised: the user info provider and
 * the send listener go through RongListenerHolder's proxies (the provider is ImUserInfoProvider;
 * screens set the send listener there), and the unread count of private conversations is posted
 * as MessageUpdateEvent.
 */
public class MessageInitializer {

    public static void init(Context context) {
        RongListenerHolder.setUserInfoProvider(new ImUserInfoProvider());
        RongIM.setUserInfoProvider(RongListenerHolder.getUserInfoProvider(), true);
        RongIM.getInstance().setSendMessageListener(RongListenerHolder.getSendMessageListenerProxy());
        RongListenerHolder.setUnreadCountListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int count) {
                sfApplication.postEvent(new MessageUpdateEvent(count));
            }
        });
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(RongListenerHolder.getUnreadCountListener(),
                Conversation.ConversationType.PRIVATE);
    }
}
