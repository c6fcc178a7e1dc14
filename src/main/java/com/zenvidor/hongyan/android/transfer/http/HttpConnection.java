/*
 * Opens a download request's HttpURLConnection once and caches it. The first getConnection()
 * applies the url, headers and range start, performs the request and keeps the connection only on
 * a 2xx reply. Later calls return the cached connection until disconnect() drops it. Both methods
 * are synchronized on the instance.
 */
package com.zenvidor.hongyan.android.transfer.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * HTTP(S) connection of a download, through the given proxy or directly when it is null.
 */
public class HttpConnection extends BaseConnection {

    /**
     * 30 s, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 30000;

    private final Proxy proxy;
    private HttpURLConnection connection;

    public HttpConnection(DownloadRequest request, Proxy proxy) {
        super(request);
        this.proxy = proxy;
    }

    @Override
    public synchronized HttpURLConnection getConnection() throws IOException, ConnectionException {
        if (connection == null) {
            URL url = new URL(request.getUrl());
            HttpURLConnection http = (HttpURLConnection) (proxy != null ? url.openConnection(proxy) : url.openConnection());
            http.setConnectTimeout(TIMEOUT_MS);
            http.setReadTimeout(TIMEOUT_MS);
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    http.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only a positive start adds an open-ended Range. For example, 1024 sends
            // "bytes=1024-", while 0 asks for the whole file.
            if (request.getRangeStart() > 0) {
                http.setRequestProperty("Range", "bytes=" + request.getRangeStart() + "-");
            }
            // getResponseCode performs the request, so every header must be set before this line.
            int code = http.getResponseCode();
            if (code < 200 || code >= 300) {
                // A refused connection is closed and not cached, so the next call tries again.
                http.disconnect();
                throw new ConnectionException(code, getName() + ": HTTP " + code);
            }
            connection = http;
        }
        return connection;
    }

    @Override
    public synchronized void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
