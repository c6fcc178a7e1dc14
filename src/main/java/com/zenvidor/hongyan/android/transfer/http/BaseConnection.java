package com.zenvidor.hongyan.android.transfer.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * One connection of a download, opened on the first getConnection().
 */
public abstract class BaseConnection {

    protected final DownloadRequest request;
    private String name;

    protected BaseConnection(DownloadRequest request) {
        this.request = request;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The open connection; throws ConnectionException when the server refuses the request. */
    public abstract HttpURLConnection getConnection() throws IOException, ConnectionException;

    public abstract void disconnect();
}
