// Stand-in for the Agora RTM SDK's io.agora.rtm.RtmStatusCode: the codes the stand-in reports.
package io.agora.rtm;

public class RtmStatusCode {

    public static class ConnectionState {
        public static final int CONNECTION_STATE_DISCONNECTED = 1;
        public static final int CONNECTION_STATE_CONNECTING = 2;
        public static final int CONNECTION_STATE_CONNECTED = 3;
        public static final int CONNECTION_STATE_RECONNECTING = 4;
        public static final int CONNECTION_STATE_ABORTED = 5;
    }

    public static class ConnectionChangeReason {
        public static final int CONNECTION_CHANGE_REASON_LOGIN = 1;
        public static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
        public static final int CONNECTION_CHANGE_REASON_LOGOUT = 8;
    }

    /** Codes of ErrorInfo.getErrorCode(). */
    public static class ErrorCode {
        public static final int INVALID_ARGUMENT = 2;
        /** login while already logged in (the app treats it as logged in). */
        public static final int LOGIN_ALREADY = 8;
        public static final int NOT_LOGGED_IN = 102;
        public static final int INVITATION_NOT_PENDING = 201;
        public static final int NOT_IN_CHANNEL = 301;
    }
}
