package com.zenvidor.hongyan.android.transfer.http;

/**
 * A download connection that was refused by the server (a non-2xx reply).
 */
public class ConnectionException extends Exception {

    private final int responseCode;

    public ConnectionException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
