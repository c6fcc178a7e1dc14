// Stand-in for the IM SDK's kit entry point (io.rong.imkit.RongIM): init, connect, message types
// and templates, sending and inserting, conversations, chat rooms, listeners and opening a
// conversation screen. The work is done by io.rong.imlib.ImStandInHub; this class adds what the kit
// layers on top: its event bus (RongContext), user info, the send listener and the unread-count
// listener.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import io.rong.imkit.model.Event;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.ImStandInHub;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();
    private static final List<Class<? extends MessageContent>> messageTypes = new ArrayList<>();
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static boolean initialized;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean messageAttachedUserInfo;
    private OnSendMessageListener sendMessageListener;
    private OnReceiveUnreadCountChangedListener unreadCountListener;
    private Conversation.ConversationType[] unreadCountTypes;
    private int lastUnreadCount = -1;

    public enum SentMessageErrorCode {
        UNKNOWN, NOT_IN_CHATROOM, NOT_CONNECTED
    }

    public interface UserInfoProvider {
        /** Called on a worker thread for an id the cache lacks; null when unknown. */
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface OnSendMessageListener {
        /** May change the message before it goes out, or return null to drop it. */
        Message onSend(Message message);

        /** errorCode is null on success. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        /** true when the app handled the click; otherwise the row's template gets it. */
        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the kit context and its bus (status changes, received messages and store changes are
     * posted there) and registers the default extension module.
     */
    public static void init(Context context) {
        RongContext.init(context);
        ImStandInHub.setPushContext(context.getApplicationContext());
        synchronized (RongIM.class) {
            if (initialized) {
                return;
            }
            initialized = true;
        }
        RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
        ImStandInHub.addObserver(new ImStandInHub.Observer() {
            @Override
            public void onStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
                RongContext.getInstance().getEventBus().post(status);
            }

            @Override
            public void onReceived(Message message, int left) {
                RongContext.getInstance().getEventBus().post(new Event.OnReceiveMessageEvent(message, left));
            }

            @Override
            public void onChanged() {
                RongContext.getInstance().getEventBus().post(new Event.MessagesChangedEvent());
                INSTANCE.reportUnreadCount();
            }
        });
    }

    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
        return INSTANCE;
    }

    /** The class needs a MessageTag; types decode themselves, so this only checks and records it. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        if (type.getAnnotation(MessageTag.class) == null) {
            throw new IllegalArgumentException("MessageTag missing on " + type.getName());
        }
        synchronized (messageTypes) {
            if (!messageTypes.contains(type)) {
                messageTypes.add(type);
            }
        }
        ImStandInHub.registerType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    /**
     * isCacheUserInfo is ignored in this stub, and anything the provider returns always goes into
     * the memory cache; in the SDK, passing false stops the kit from caching the provided user
     * info.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.getInstance().setUserInfoProvider(provider);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return ImStandInHub.getConnectionStatus();
    }

    public void logout() {
        ImStandInHub.logout();
    }

    /** When true, every sent content carries the current user's info. */
    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        RongContext.getInstance().setCurrentUserInfo(userInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.getInstance().refreshUserInfoCache(userInfo);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /** The listener gets the total unread count of the given types (all when none) as it changes. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                      Conversation.ConversationType... types) {
        unreadCountListener = listener;
        unreadCountTypes = types;
        lastUnreadCount = -1;
        reportUnreadCount();
    }

    private void reportUnreadCount() {
        final OnReceiveUnreadCountChangedListener listener = unreadCountListener;
        if (listener == null) {
            return;
        }
        final int count = ImStandInHub.getTotalUnreadCount(unreadCountTypes);
        if (count != lastUnreadCount) {
            lastUnreadCount = count;
            mainHandler.post(() -> listener.onMessageIncreased(count));
        }
    }

    /**
     * pushContent and pushData are not passed on in this stub, so no push is built from them; in
     * the SDK they give the push notification text and extra push data for a recipient who is
     * offline.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            Message changed = listener.onSend(message);
            if (changed == null) {
                final Message dropped = message;
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onError(dropped, RongIMClient.ErrorCode.RC_MSG_CANCELED);
                    }
                });
                return;
            }
            message = changed;
        }
        UserInfo current = RongContext.getInstance() == null ? null : RongContext.getInstance().getCurrentUserInfo();
        if (messageAttachedUserInfo && message.getContent() != null && current != null) {
            message.getContent().setUserInfo(current);
        }
        ImStandInHub.send(message, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message sent) {
                if (callback != null) {
                    callback.onAttached(sent);
                }
            }

            @Override
            public void onSuccess(Message sent) {
                if (listener != null) {
                    listener.onSent(sent, null);
                }
                if (callback != null) {
                    callback.onSuccess(sent);
                }
            }

            @Override
            public void onError(Message sent, RongIMClient.ErrorCode errorCode) {
                if (listener != null) {
                    listener.onSent(sent, errorCode == RongIMClient.ErrorCode.NOT_IN_CHATROOM
                            ? SentMessageErrorCode.NOT_IN_CHATROOM
                            : errorCode == RongIMClient.ErrorCode.RC_NET_UNAVAILABLE
                            ? SentMessageErrorCode.NOT_CONNECTED : SentMessageErrorCode.UNKNOWN);
                }
                if (callback != null) {
                    callback.onError(sent, errorCode);
                }
            }
        });
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData,
                            final RongIMClient.SendMessageCallback callback,
                            final RongIMClient.ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(message.getMessageId(), errorCode);
                }
            }
        });
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        ImStandInHub.insert(type, targetId, senderUserId, content, callback);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        ImStandInHub.removeConversation(type, targetId, callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        ImStandInHub.setConversationToTop(type, targetId, isTop, callback);
    }

    /** defMessageCount is accepted as the SDK takes it; the stand-in keeps no room history. */
    public void joinChatRoom(String chatRoomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        ImStandInHub.joinChatRoom(chatRoomId, callback);
    }

    public void quitChatRoom(String chatRoomId, RongIMClient.OperationCallback callback) {
        ImStandInHub.quitChatRoom(chatRoomId, callback);
    }

    /**
     * Opens rong://{package}/conversation/{type}?targetId=..&title=.. with ACTION_VIEW, which the
     * app's conversation activity handles.
     */
    public void startConversation(Context context, Conversation.ConversationType conversationType,
                                  String targetId, String title) {
        if (context == null || conversationType == null || TextUtils.isEmpty(targetId)) {
            throw new IllegalArgumentException();
        }
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
