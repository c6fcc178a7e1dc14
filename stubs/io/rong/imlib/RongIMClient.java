// Stand-in for the IM SDK's client (io.rong.imlib.RongIMClient): connection, callbacks and the
// calls the app makes on the client directly. The state and the work live in ImStandInHub.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    public enum ErrorCode {
        RC_NET_UNAVAILABLE,
        NOT_IN_CHATROOM,
        PARAMETER_ERROR,
        RC_MSG_CANCELED
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    /**
     * onSuccess gets the connected user id; onTokenIncorrect is called for a token the server does
     * not know.
     */
    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE,
            CONNECTED,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /**
         * Called on the client's receive thread for every incoming message; left is how many more
         * of the same batch follow.
         */
        boolean onReceived(Message message, int left);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        ImStandInHub.connect(token, callback);
        return INSTANCE;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        ImStandInHub.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        ImStandInHub.setOnReceiveMessageListener(listener);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return ImStandInHub.getConnectionStatus();
    }

    public void logout() {
        ImStandInHub.logout();
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        ImStandInHub.deleteMessages(messageIds, callback);
    }
}
