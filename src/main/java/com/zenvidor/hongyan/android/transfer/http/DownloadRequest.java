package com.zenvidor.hongyan.android.transfer.http;

import java.util.HashMap;

/**
 * What one download connection asks for: the url, extra headers and the byte to start from.
 */
public class DownloadRequest {

    private final String url;
    private final String taskId;
    private HashMap<String, String> headers;
    private long rangeStart;

    public DownloadRequest(String url, String taskId) {
        this.url = url;
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getTaskId() {
        return taskId;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    /** Asks for the bytes from start on (resuming a partial file). */
    public void setRangeStart(long start) {
        this.rangeStart = start;
    }
}
