/*
 * Turns quick-chat actions into match-channel messages and sends them through the MQTTManager
 * singleton. requestMatch and both forms of startMatch go through connect first, while the other
 * methods call send directly without connecting. connect keeps static state that every instance
 * shares: a queue of waiting callbacks and a connecting flag. Callers that arrive during a
 * connection attempt share that one config request and all get its outcome from connected(). Each
 * message is stamped with the uid and token of the account that is current at send time.
 */
package com.zenvidor.hongyan.android.mqtt;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTAbstractContent;
import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTMatchContent;
import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTMessage;
import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTMessageCMD;
import com.zenvidor.hongyan.android.mqtt.MQTTMessage.MQTTUserListContent;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick-chat matching over the MQTT match channel. Requesting or starting a match connects
 * MQTTManager first (broker settings from MatchConfigRequest); the other commands are only sent
 * while connected. Each result callback gets true when the broker took the message.
 */
public class MatchApi {

    /**
     * success is false when connecting fails or when sendMessage reports message id 0.
     */
    public interface RequestMatchListener {
        void onMatchResponse(boolean success);
    }

    /**
     * Callbacks waiting on the connection attempt in progress; connected() drains this queue.
     */
    private static final List<BooleanResultCallback> pendingConnects = new ArrayList<>();
    /**
     * Set when a config request starts and cleared in connected(), so later callers only queue.
     */
    private static boolean connecting;

    /** Posts each user list the server pushes, for RobChatFragment. */
    private static final MessageListener USER_LIST_LISTENER = (message, topic) -> {
        // Messages with any other content type on the subscribed topics are ignored.
        if (message.getMsgData() instanceof MQTTUserListContent) {
            QuickChatUserList list = new QuickChatUserList();
            list.users = ((MQTTUserListContent) message.getMsgData()).getUsers();
            sfApplication.postEvent(list);
        }
    };

    public void requestMatch(int matchType, final RequestMatchListener listener) {
        // matchMode is sent as 0 here, while startMatch sends MQTTManager's current matchMode. The
        // listener is adapted through a method reference, or passed on as null.
        sendConnected(new MQTTMatchContent(MQTTMessageCMD.REQUEST_MATCH, matchType, 0, null),
                listener == null ? null : listener::onMatchResponse);
    }

    public void cancelMatch(int matchType, BooleanResultCallback callback) {
        send(new MQTTMatchContent(MQTTMessageCMD.CANCEL_MATCH, matchType, 0, null), callback);
    }

    public void startMatch(int matchType, BooleanResultCallback callback) {
        sendConnected(new MQTTMatchContent(MQTTMessageCMD.START_MATCH, matchType,
                MQTTManager.getInstance().matchMode, null), callback);
    }

    /**
     * Targets one user, so matchType is 0 and the uid is filled in.
     */
    public void startMatch(String uid, BooleanResultCallback callback) {
        sendConnected(new MQTTMatchContent(MQTTMessageCMD.START_MATCH, 0,
                MQTTManager.getInstance().matchMode, uid), callback);
    }

    public void stopMatch(int matchType, BooleanResultCallback callback) {
        send(new MQTTMatchContent(MQTTMessageCMD.STOP_MATCH, matchType, 0, null), callback);
    }

    public void notifyCallIncoming(String uid, BooleanResultCallback callback) {
        send(new MQTTMatchContent(MQTTMessageCMD.CALL_INCOMING, 0, 0, uid), callback);
    }

    public void notifyCallAccepted(String uid, BooleanResultCallback callback) {
        send(new MQTTMatchContent(MQTTMessageCMD.CALL_ACCEPTED, 0, 0, uid), callback);
    }

    public void notifyCallEnded(String uid, BooleanResultCallback callback) {
        send(new MQTTMatchContent(MQTTMessageCMD.CALL_ENDED, 0, 0, uid), callback);
    }

    /**
     * The message is sent only after connect reports success. On failure the callback gets false
     * and nothing is sent.
     */
    private void sendConnected(final MQTTAbstractContent content, final BooleanResultCallback callback) {
        connect(success -> {
            if (success) {
                send(content, callback);
            } else if (callback != null) {
                callback.onResult(false);
            }
        });
    }

    private void send(MQTTAbstractContent content, final BooleanResultCallback callback) {
        AccountInfo account = AccountManager.getInstance().getAccountInfo();
        MQTTMessage<MQTTAbstractContent> message = new MQTTMessage<>(account.getUid(),
                account.getTokens(), content);
        MQTTManager.getInstance().sendMessage(message, null, messageId -> {
            if (callback != null) {
                // A message id of 0 counts as failure.
                callback.onResult(messageId != 0);
            }
        });
    }

    /**
     * Connects once for all callers that ask while a connection is being made.
     */
    private static void connect(BooleanResultCallback callback) {
        final MQTTManager manager = MQTTManager.getInstance();
        // When already connected, answers at once without queuing or fetching config.
        if (manager.isConnected()) {
            callback.onResult(true);
            return;
        }
        // The callback is queued before the connecting check, so a caller that arrives mid-attempt
        // gets the same result as the first caller.
        pendingConnects.add(callback);
        if (connecting) {
            return;
        }
        connecting = true;
        new MatchConfigRequest(new SecureRequest.ResponseListener<MQTTConfig>() {
            @Override
            public void onSuccess(final MQTTConfig config) {
                manager.connect(config, result -> {
                    if (result) {
                        // USER_LIST_LISTENER is added only after a successful connect, once per
                        // topic in the config.
                        for (String topic : config.getTopics()) {
                            manager.addTopicListener(USER_LIST_LISTENER, topic);
                        }
                    }
                    connected(result);
                });
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                // A failed config request fails every queued caller. The next connect starts a new
                // request.
                connected(false);
            }
        }).post();
    }

    private static void connected(boolean success) {
        connecting = false;
        // Copies and clears the queue before calling back. A callback that calls connect again
        // then queues for a new attempt instead of being notified again in this loop.
        List<BooleanResultCallback> callbacks = new ArrayList<>(pendingConnects);
        pendingConnects.clear();
        for (BooleanResultCallback callback : callbacks) {
            callback.onResult(success);
        }
    }
}
