// Stand-in for the IM service behind the IM SDK (RongCloud), which cannot be had: one in-memory hub
// that keeps tokens, the connection, conversations, messages and joined chat rooms for this client.
// The SDK stand-ins (RongIMClient, imkit's RongIM) do their work here, and the stand-in API server
// (same JVM) plays "the other side" through the first block of methods.
//
// For the stand-in API server:
//   registerToken(token, userId)  the IM-token endpoint issued token for userId; connect() accepts it.
//   deliver(senderUserId, targetId, conversationType, content)
//                                 a message another user (or the system) sends to this client. The
//                                 content goes through its encode() and byte[] constructor; the copy
//                                 is stored (per its MessageTag flag), counted as unread and handed
//                                 to the receive listener on the hub's receive thread, as the SDK
//                                 does. For PRIVATE and SYSTEM, targetId may be null or this
//                                 client's user id: the conversation is then the sender's. CHATROOM
//                                 messages reach the client only while it has joined targetId.
//                                 Before any connect the message waits and is handed on, with its
//                                 "left" count, right after the next successful connect. Returns
//                                 after the listener has run: the received Message, or null when it
//                                 was queued or dropped.
//                                 A one-to-one message that waits is also pushed: the app gets the
//                                 push broadcast (PushMessageReceiver's MESSAGE_ARRIVED) at once.
//                                 A PRIVATE message whose receiver (targetId, or else the connected
//                                 user) blocked the sender is refused: neither kept nor pushed.
//   setBlocks(blocks)             the server's block list: blocks.test(receiver, sender) when the
//                                 receiver blocked the sender; kept across reset().
//   kick(userId)                  the user signed in elsewhere: a client connected as that user is
//                                 put offline with KICKED_OFFLINE_BY_OTHER_CLIENT.
//   decode(objectName, json)      a content of a registered type (or a built-in one) from its JSON.
//   currentUser()                 the connected user id, or null.
//   sent()                        what this client sent, oldest first; each content is the copy
//                                 rebuilt from its encode() bytes, as the server would read it.
//   reset()                       forgets every token, user, message and listener (between tests).
//
// For the SDK stand-ins (all callbacks on the main thread unless said otherwise):
//   connect, logout, getConnectionStatus, setConnectionStatusListener,
//   setOnReceiveMessageListener, addObserver/removeObserver, send, insert, deleteMessages,
//   removeConversation, setConversationToTop, getConversationList, getMessages, clearUnread,
//   getTotalUnreadCount, joinChatRoom, quitChatRoom, roundTrip.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;

public final class ImStandInHub {

    private static final String TAG = "ImStandInHub";

    /**
     * Kit-side watcher (imkit's RongIM): status and received messages arrive on the receive thread,
     * onChanged on whichever thread changed the store.
     */
    public interface Observer {
        void onStatusChanged(ConnectionStatus status);

        void onReceived(Message message, int left);

        void onChanged();
    }

    private static final class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;
        boolean top;
        boolean listed;

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final class Delivery {
        final String sender;
        final String targetId;
        final Conversation.ConversationType type;
        final MessageContent content;

        Delivery(String sender, String targetId, Conversation.ConversationType type, MessageContent content) {
            this.sender = sender;
            this.targetId = targetId;
            this.type = type;
            this.content = content;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Map<String, Conv>> stores = new HashMap<>();
    private static final Set<String> joinedRooms = new HashSet<>();
    private static final List<Message> sentMessages = new ArrayList<>();
    private static final List<Delivery> pending = new ArrayList<>();
    private static final List<Observer> observers = new CopyOnWriteArrayList<>();
    private static final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private static String currentUserId;
    private static ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private static RongIMClient.ConnectionStatusListener statusListener;
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static int nextMessageId = 1;
    private static long lastTime;
    private static ExecutorService receiveThread;
    private static Handler mainHandler;
    private static android.content.Context pushContext;
    private static volatile BiPredicate<String, String> blocks;

    private ImStandInHub() {
    }

    // ---- for the stand-in API server ----

    public static void registerToken(String token, String userId) {
        synchronized (LOCK) {
            tokens.put(token, userId);
        }
    }

    public static Message deliver(String senderUserId, String targetId, Conversation.ConversationType conversationType, MessageContent content) {
        if (senderUserId == null || conversationType == null || content == null) {
            throw new IllegalArgumentException("sender, type and content are required");
        }
        String receiver = targetId == null || targetId.isEmpty() ? currentUser() : targetId;
        if (conversationType == Conversation.ConversationType.PRIVATE && receiver != null && blocks != null
                && blocks.test(receiver, senderUserId)) {
            return null;
        }
        Delivery delivery = new Delivery(senderUserId, targetId, conversationType, content);
        Message message;
        synchronized (LOCK) {
            if (currentUserId == null || !isFor(delivery, currentUserId)) {
                pending.add(delivery);
                push(delivery);
                return null;
            }
            message = receive(delivery);
        }
        if (message == null) {
            return null;
        }
        awaitDispatch(message, 0);
        return message;
    }

    public static void setBlocks(BiPredicate<String, String> blocks) {
        ImStandInHub.blocks = blocks;
    }

    /** Registered by the kit (RongIM.registerMessageType); kept across reset(). */
    public static void registerType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        synchronized (LOCK) {
            types.put(tag.value(), type);
        }
    }

    /** Builds the content of the type registered under objectName from its encoded JSON. */
    public static MessageContent decode(String objectName, String json) {
        Class<? extends MessageContent> type;
        synchronized (LOCK) {
            type = types.get(objectName);
        }
        if (type == null) {
            for (Class<? extends MessageContent> builtIn : java.util.Arrays.asList(io.rong.message.TextMessage.class,
                    io.rong.message.ImageMessage.class, io.rong.message.VoiceMessage.class,
                    io.rong.message.InformationNotificationMessage.class)) {
                if (builtIn.getAnnotation(MessageTag.class).value().equals(objectName)) {
                    type = builtIn;
                }
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("no message type " + objectName);
        }
        try {
            Constructor<? extends MessageContent> constructor = type.getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            return constructor.newInstance((Object) json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot decode " + objectName, e);
        }
    }

    /** The app context that push broadcasts go to (the kit's init sets it). */
    public static void setPushContext(android.content.Context context) {
        synchronized (LOCK) {
            pushContext = context;
        }
    }

    public static void kick(String userId) {
        synchronized (LOCK) {
            if (userId == null || !userId.equals(currentUserId)) {
                return;
            }
            currentUserId = null;
            joinedRooms.clear();
        }
        changeStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    public static String currentUser() {
        synchronized (LOCK) {
            return currentUserId;
        }
    }

    public static List<Message> sent() {
        synchronized (LOCK) {
            return new ArrayList<>(sentMessages);
        }
    }

    public static void reset() {
        synchronized (LOCK) {
            tokens.clear();
            stores.clear();
            joinedRooms.clear();
            sentMessages.clear();
            pending.clear();
            currentUserId = null;
            status = ConnectionStatus.DISCONNECTED;
            statusListener = null;
            receiveListener = null;
            pushContext = null;
        }
    }

    // ---- connection ----

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final String userId;
        final List<Delivery> queued;
        synchronized (LOCK) {
            userId = token == null ? null : tokens.get(token);
            if (userId == null) {
                queued = null;
            } else {
                if (!userId.equals(currentUserId)) {
                    joinedRooms.clear();
                }
                currentUserId = userId;
                queued = new ArrayList<>();
                for (Iterator<Delivery> it = pending.iterator(); it.hasNext(); ) {
                    Delivery delivery = it.next();
                    if (isFor(delivery, userId)) {
                        queued.add(delivery);
                        it.remove();
                    }
                }
            }
        }
        if (userId == null) {
            onMain(() -> {
                if (callback != null) {
                    callback.onTokenIncorrect();
                }
            });
            return;
        }
        changeStatus(ConnectionStatus.CONNECTED);
        onMain(() -> {
            if (callback != null) {
                callback.onSuccess(userId);
            }
        });
        // Messages that waited for the connection, oldest first, each with the count still to come.
        receiveThread().execute(() -> {
            for (int i = 0; i < queued.size(); i++) {
                Message message;
                synchronized (LOCK) {
                    message = receive(queued.get(i));
                }
                if (message != null) {
                    dispatch(message, queued.size() - 1 - i);
                }
            }
        });
    }

    public static void logout() {
        synchronized (LOCK) {
            currentUserId = null;
            joinedRooms.clear();
        }
        changeStatus(ConnectionStatus.DISCONNECTED);
    }

    public static ConnectionStatus getConnectionStatus() {
        synchronized (LOCK) {
            return status;
        }
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        synchronized (LOCK) {
            statusListener = listener;
        }
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        synchronized (LOCK) {
            receiveListener = listener;
        }
    }

    public static void addObserver(Observer observer) {
        observers.add(observer);
    }

    public static void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    // ---- messages ----

    /**
     * Sends a message from the connected user: it is stored (unless a chat room message or an
     * unpersisted type) and handed to the other side. The callback gets onAttached, then onSuccess
     * or onError.
     */
    public static Message send(final Message message, final IRongCallback.ISendMessageCallback callback) {
        RongIMClient.ErrorCode error = null;
        synchronized (LOCK) {
            if (message == null || message.getContent() == null || message.getTargetId() == null
                    || message.getConversationType() == null) {
                error = RongIMClient.ErrorCode.PARAMETER_ERROR;
            } else if (currentUserId == null || status != ConnectionStatus.CONNECTED) {
                error = RongIMClient.ErrorCode.RC_NET_UNAVAILABLE;
            } else if (message.getConversationType() == Conversation.ConversationType.CHATROOM
                    && !joinedRooms.contains(message.getTargetId())) {
                error = RongIMClient.ErrorCode.NOT_IN_CHATROOM;
            } else {
                message.setSenderUserId(currentUserId);
                message.setMessageDirection(Message.MessageDirection.SEND);
                message.setSentTime(nextTime());
                message.setObjectName(Message.objectNameOf(message.getContent()));
                message.setMessageId(nextMessageId++);
                store(message, false);
                Message copy = copyOf(message);
                try {
                    copy.setContent(roundTrip(message.getContent()));
                } catch (IllegalStateException e) {
                    Log.e(TAG, "sent content does not decode from its own bytes", e);
                }
                sentMessages.add(copy);
            }
        }
        final RongIMClient.ErrorCode result = error;
        if (result == null) {
            notifyChanged();
        }
        onMain(() -> {
            if (callback == null) {
                return;
            }
            callback.onAttached(message);
            if (result == null) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, result);
            }
        });
        return result == null ? message : null;
    }

    /**
     * Stores a message locally only, as if sent by senderUserId; nothing goes to the other side.
     */
    public static void insert(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, final RongIMClient.ResultCallback<Message> callback) {
        final Message message;
        synchronized (LOCK) {
            if (currentUserId == null || type == null || targetId == null || content == null) {
                message = null;
            } else {
                message = Message.obtain(targetId, type, content);
                message.setSenderUserId(senderUserId);
                message.setMessageDirection(currentUserId.equals(senderUserId)
                        ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
                long time = nextTime();
                message.setSentTime(time);
                message.setReceivedTime(time);
                message.setObjectName(Message.objectNameOf(content));
                message.setMessageId(nextMessageId++);
                store(message, false);
            }
        }
        if (message != null) {
            notifyChanged();
        }
        onMain(() -> {
            if (callback == null) {
                return;
            }
            if (message != null) {
                callback.onSuccess(message);
            } else {
                callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
        });
    }

    public static void deleteMessages(int[] messageIds, final RongIMClient.ResultCallback<Boolean> callback) {
        boolean removed = false;
        synchronized (LOCK) {
            Map<String, Conv> store = currentStore();
            if (store != null && messageIds != null) {
                for (Conv conv : store.values()) {
                    Iterator<Message> it = conv.messages.iterator();
                    while (it.hasNext()) {
                        int id = it.next().getMessageId();
                        for (int messageId : messageIds) {
                            if (id == messageId) {
                                it.remove();
                                removed = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (removed) {
            notifyChanged();
        }
        final boolean result = removed;
        onMain(() -> {
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Takes the conversation off the list (its unread count with it); its messages stay and it
     * comes back with the next message.
     */
    public static void removeConversation(Conversation.ConversationType type, String targetId,
                                          final RongIMClient.ResultCallback<Boolean> callback) {
        boolean removed = false;
        synchronized (LOCK) {
            Map<String, Conv> store = currentStore();
            Conv conv = store == null ? null : store.get(key(type, targetId));
            if (conv != null && conv.listed) {
                conv.listed = false;
                conv.unread = 0;
                removed = true;
            }
        }
        if (removed) {
            notifyChanged();
        }
        final boolean result = removed;
        onMain(() -> {
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    public static void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top,
                                            final RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = false;
        synchronized (LOCK) {
            Map<String, Conv> store = currentStore();
            if (store != null && type != null && targetId != null) {
                Conv conv = conv(store, type, targetId);
                conv.top = top;
                conv.listed = true;
                done = true;
            }
        }
        if (done) {
            notifyChanged();
        }
        final boolean result = done;
        onMain(() -> {
            if (callback != null) {
                if (result) {
                    callback.onSuccess(true);
                } else {
                    callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        });
    }

    /**
     * The listed conversations of the given types (all types when none are given): pinned first,
     * then newest first.
     */
    public static List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        synchronized (LOCK) {
            Map<String, Conv> store = currentStore();
            if (store == null) {
                return list;
            }
            for (Conv conv : store.values()) {
                if (conv.listed && (types == null || types.length == 0 || contains(types, conv.type))) {
                    list.add(toConversation(conv));
                }
            }
        }
        Collections.sort(list, (a, b) -> {
            if (a.isTop() != b.isTop()) {
                return a.isTop() ? -1 : 1;
            }
            return Long.compare(b.getSentTime(), a.getSentTime());
        });
        return list;
    }

    /**
     * Up to count stored messages older than beforeMessageId (-1: the newest), oldest first.
     */
    public static List<Message> getMessages(Conversation.ConversationType type, String targetId, int beforeMessageId, int count) {
        List<Message> result = new ArrayList<>();
        synchronized (LOCK) {
            Map<String, Conv> store = currentStore();
            Conv conv = store == null ? null : store.get(key(type, targetId));
            if (conv == null) {
                return result;
            }
            int end = conv.messages.size();
            if (beforeMessageId >= 0) {
                end = 0;
                for (int i = 0; i < conv.messages.size(); i++) {
                    if (conv.messages.get(i).getMessageId() == beforeMessageId) {
                        end = i;
                        break;
                    }
                }
            }
            result.addAll(conv.messages.subList(Math.max(0, end - count), end));
        }
        return result;
    }

    public static void clearUnread(Conversation.ConversationType type, String targetId) {
        boolean changed = false;
        synchronized (LOCK) {
            Map<String, Conv> store = currentStore();
            Conv conv = store == null ? null : store.get(key(type, targetId));
            if (conv != null && conv.unread > 0) {
                conv.unread = 0;
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    public static int getTotalUnreadCount(Conversation.ConversationType... types) {
        int total = 0;
        synchronized (LOCK) {
            Map<String, Conv> store = currentStore();
            if (store != null) {
                for (Conv conv : store.values()) {
                    if (conv.listed && (types == null || types.length == 0 || contains(types, conv.type))) {
                        total += conv.unread;
                    }
                }
            }
        }
        return total;
    }

    // ---- chat rooms ----

    public static void joinChatRoom(String roomId, final RongIMClient.OperationCallback callback) {
        final boolean joined;
        synchronized (LOCK) {
            joined = roomId != null && currentUserId != null && status == ConnectionStatus.CONNECTED;
            if (joined) {
                joinedRooms.add(roomId);
            }
        }
        onMain(() -> {
            if (callback != null) {
                if (joined) {
                    callback.onSuccess();
                } else {
                    callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        });
    }

    public static void quitChatRoom(String roomId, final RongIMClient.OperationCallback callback) {
        synchronized (LOCK) {
            joinedRooms.remove(roomId);
        }
        onMain(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Rebuilds content from its own encode() bytes through its byte[] constructor, as the other
     * side of the wire does; a type without that constructor, or whose encode() gives null, is
     * passed on as it is.
     */
    public static MessageContent roundTrip(MessageContent content) {
        byte[] data = content.encode();
        if (data == null) {
            return content;
        }
        try {
            Constructor<? extends MessageContent> constructor = content.getClass().getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            MessageContent copy = constructor.newInstance((Object) data);
            if (copy.getUserInfo() == null) {
                copy.setUserInfo(content.getUserInfo());
            }
            return copy;
        } catch (NoSuchMethodException e) {
            return content;
        } catch (Exception e) {
            throw new IllegalStateException("decoding " + content.getClass().getName() + " failed", e);
        }
    }

    // ---- internals ----

    /** Called under LOCK: a one-to-one message to a named user goes out as a push as well. */
    private static void push(Delivery delivery) {
        if (pushContext == null || delivery.targetId == null || delivery.targetId.isEmpty()
                || delivery.type == Conversation.ConversationType.CHATROOM) {
            return;
        }
        io.rong.push.notification.PushNotificationMessage push = new io.rong.push.notification.PushNotificationMessage();
        push.setConversationType(delivery.type);
        push.setTargetId(delivery.targetId);
        push.setSenderId(delivery.sender);
        push.setObjectName(Message.objectNameOf(delivery.content));
        byte[] data = delivery.content.encode();
        String text = delivery.content instanceof io.rong.message.TextMessage
                ? ((io.rong.message.TextMessage) delivery.content).getContent()
                : data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
        push.setPushContent(text);
        push.setPushData(text);
        push.setReceivedTime(nextTime());
        final android.content.Context context = pushContext;
        final android.content.Intent intent = new android.content.Intent(
                io.rong.push.notification.PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .setPackage(context.getPackageName()).putExtra("message", push);
        onMain(() -> context.sendBroadcast(intent));
    }

    /** A one-to-one message names its recipient as targetId (none: whoever is connected). */
    private static boolean isFor(Delivery delivery, String userId) {
        boolean direct = delivery.type == Conversation.ConversationType.PRIVATE
                || delivery.type == Conversation.ConversationType.SYSTEM
                || delivery.type == Conversation.ConversationType.CUSTOMER_SERVICE;
        return !direct || delivery.targetId == null || delivery.targetId.isEmpty() || delivery.targetId.equals(userId);
    }

    private static Message receive(Delivery delivery) {
        Conversation.ConversationType type = delivery.type;
        String targetId = delivery.targetId;
        if (type == Conversation.ConversationType.CHATROOM) {
            if (targetId == null || !joinedRooms.contains(targetId)) {
                return null;
            }
        } else if (type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.SYSTEM
                || type == Conversation.ConversationType.CUSTOMER_SERVICE) {
            if (targetId == null || targetId.isEmpty() || targetId.equals(currentUserId)) {
                targetId = delivery.sender;
            }
        }
        MessageContent content = roundTrip(delivery.content);
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(delivery.sender);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        long time = nextTime();
        message.setSentTime(time);
        message.setReceivedTime(time);
        message.setObjectName(Message.objectNameOf(content));
        message.setMessageId(nextMessageId++);
        store(message, true);
        return message;
    }

    private static void awaitDispatch(final Message message, final int left) {
        Future<?> future = receiveThread().submit(() -> dispatch(message, left));
        try {
            future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "receive listener did not finish", e);
        }
    }

    private static void dispatch(Message message, int left) {
        RongIMClient.OnReceiveMessageListener listener;
        synchronized (LOCK) {
            listener = receiveListener;
        }
        if (!observers.isEmpty()) {
            notifyChanged();
        }
        try {
            if (listener != null) {
                listener.onReceived(message, left);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "receive listener failed", e);
        }
        for (Observer observer : observers) {
            observer.onReceived(message, left);
        }
    }

    private static void changeStatus(final ConnectionStatus newStatus) {
        final RongIMClient.ConnectionStatusListener listener;
        synchronized (LOCK) {
            status = newStatus;
            listener = statusListener;
        }
        receiveThread().execute(() -> {
            if (listener != null) {
                listener.onChanged(newStatus);
            }
            for (Observer observer : observers) {
                observer.onStatusChanged(newStatus);
            }
        });
    }

    private static void notifyChanged() {
        for (Observer observer : observers) {
            observer.onChanged();
        }
    }

    /** Called under LOCK. Chat room messages and types without ISPERSISTED are not kept. */
    private static void store(Message message, boolean received) {
        if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
            return;
        }
        int flag = flagOf(message.getContent());
        if ((flag & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        Map<String, Conv> store = currentStore();
        if (store == null) {
            return;
        }
        Conv conv = conv(store, message.getConversationType(), message.getTargetId());
        conv.messages.add(message);
        conv.listed = true;
        if (received && (flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
            conv.unread++;
        }
    }

    private static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.ISCOUNTED : tag.flag();
    }

    private static Map<String, Conv> currentStore() {
        if (currentUserId == null) {
            return null;
        }
        Map<String, Conv> store = stores.get(currentUserId);
        if (store == null) {
            store = new LinkedHashMap<>();
            stores.put(currentUserId, store);
        }
        return store;
    }

    private static Conv conv(Map<String, Conv> store, Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Conv conv = store.get(key);
        if (conv == null) {
            conv = new Conv(type, targetId);
            store.put(key, conv);
        }
        return conv;
    }

    private static Conversation toConversation(Conv conv) {
        Conversation conversation = new Conversation(conv.type, conv.targetId);
        conversation.setUnreadMessageCount(conv.unread);
        conversation.setTop(conv.top);
        if (!conv.messages.isEmpty()) {
            conversation.setLatestMessage(conv.messages.get(conv.messages.size() - 1));
        }
        return conversation;
    }

    private static Message copyOf(Message message) {
        Message copy = Message.obtain(message.getTargetId(), message.getConversationType(), message.getContent());
        copy.setSenderUserId(message.getSenderUserId());
        copy.setMessageDirection(message.getMessageDirection());
        copy.setSentTime(message.getSentTime());
        copy.setReceivedTime(message.getReceivedTime());
        copy.setObjectName(message.getObjectName());
        copy.setMessageId(message.getMessageId());
        return copy;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "" : type.getName()) + "|" + targetId;
    }

    private static boolean contains(Conversation.ConversationType[] types, Conversation.ConversationType type) {
        for (Conversation.ConversationType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /** Strictly increasing, so no two messages share a sent time. */
    private static long nextTime() {
        long now = System.currentTimeMillis();
        lastTime = Math.max(now, lastTime + 1);
        return lastTime;
    }

    private static synchronized ExecutorService receiveThread() {
        if (receiveThread == null) {
            receiveThread = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "ImStandInHub-receive");
                thread.setDaemon(true);
                return thread;
            });
        }
        return receiveThread;
    }

    private static void onMain(Runnable runnable) {
        synchronized (ImStandInHub.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
