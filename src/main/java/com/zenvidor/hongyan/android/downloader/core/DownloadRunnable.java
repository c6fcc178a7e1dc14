/*
 * Runs one download on its own thread. It takes the size of any partial file as a range start,
 * connects, and then appends or rewrites depending on the response code. It copies the body while
 * publishing the byte count on the task, which it shares with other threads: this thread writes
 * its state and length and reads its state to notice a pause. Each run ends with one of onError,
 * onTaskStopped, onTaskFailed or onTaskFinished.
 */
package com.zenvidor.hongyan.android.downloader.core;

import com.zenvidor.hongyan.android.transfer.http.ConnectionException;
import com.zenvidor.hongyan.android.transfer.http.DownloadErrors;
import com.zenvidor.hongyan.android.transfer.http.DownloadRequest;
import com.zenvidor.hongyan.android.transfer.http.HttpConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one task into its file, resuming a partial file when the server honours the range,
 * and stops when the task is set paused.
 */
public class DownloadRunnable extends Thread {

    private final DownloadTask task;
    private final TaskCallback callback;

    public DownloadRunnable(DownloadTask task, TaskCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    public DownloadTask getTask() {
        return task;
    }

    @Override
    public void run() {
        String id = task.getTaskId();
        File file = new File(task.getDirectory(), task.getFileName());
        // The bytes already on disk become the range start; 0 asks for the whole file.
        long start = file.exists() ? file.length() : 0;
        task.setState(DownloadTask.STATE_CONNECTING);
        DownloadRequest request = new DownloadRequest(task.getUrl(), id);
        request.setHeaders(task.getHeaders());
        request.setRangeStart(start);
        HttpConnection connection = new HttpConnection(request, null);
        connection.setName(task.getDisplayName());
        HttpURLConnection http;
        try {
            http = connection.getConnection();
        } catch (ConnectionException e) {
            task.setState(DownloadTask.STATE_FAILED);
            callback.onError(DownloadErrors.ERROR_SERVER, id);
            return;
        } catch (IOException e) {
            task.setState(DownloadTask.STATE_FAILED);
            callback.onError(DownloadErrors.ERROR_NETWORK, id);
            return;
        }
        callback.onConnected(id);
        boolean append;
        try {
            // 206 means the server sends only the missing bytes; anything else sends the whole file.
            append = start > 0 && http.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        } catch (IOException e) {
            append = false;
        }
        // A full response restarts the count at 0, and with append false the stream below
        // truncates the file.
        int length = (int) (append ? start : 0);
        task.setDownloadedLength(length);
        task.setState(DownloadTask.STATE_DOWNLOADING);
        try (InputStream in = http.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The pause check comes after a read but before its write, so that chunk is
                // dropped. The file keeps only written bytes, and the next run resumes from its
                // length.
                if (task.getState() == DownloadTask.STATE_PAUSED) {
                    callback.onTaskStopped(id);
                    return;
                }
                out.write(buffer, 0, read);
                length += read;
                task.setDownloadedLength(length);
            }
        } catch (IOException e) {
            task.setState(DownloadTask.STATE_FAILED);
            // A file that cannot be written is reported as a file error, and any other failure as
            // a network one.
            callback.onError(file.canWrite() ? DownloadErrors.ERROR_NETWORK : DownloadErrors.ERROR_FILE, id);
            return;
        } finally {
            connection.disconnect();
        }
        // With a known size, a short body fails, for example size 1000 but only 800 bytes copied.
        // A size of 0 or less skips this check.
        if (task.getFileSize() > 0 && length < task.getFileSize()) {
            task.setState(DownloadTask.STATE_FAILED);
            callback.onTaskFailed(id);
            return;
        }
        task.setFinished(true);
        task.setState(DownloadTask.STATE_FINISHED);
        callback.onTaskFinished(id);
    }
}
