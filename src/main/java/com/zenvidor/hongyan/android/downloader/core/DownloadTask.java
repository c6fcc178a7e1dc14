/*
 * Serializable record of one download: its id, source URL and headers, target directory and file
 * name, total size, progress counters and a state code. Download code writes downloadedLength
 * while DownloadManager's timer turns it into currentLength snapshots and a speed, so those three
 * fields are read and written only through synchronized methods. isComplete combines the finished
 * flag with the byte counts, and setState admits only the six state constants.
 */
package com.zenvidor.hongyan.android.downloader.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public class DownloadTask implements Serializable {
    /**
     * serialVersionUID号
     */

    private static final long serialVersionUID = 958012318074586960L;

    private static final String TAG = DownloadTask.class.getSimpleName();
    /**
     * DownloadManager treats codes 0 to 2 as active by range, so these values and their order
     * matter.
     */
    public static final int STATE_WAIT = 0;// 等待状态
    public static final int STATE_CONNECTING = 1;// 数据连接中
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FINISHED = 4;
    public static final int STATE_FAILED = 5;
    private String taskId = null;// id
    private String url = null;// 下载路径
    private String directory = null;// 文件保存路径
    private String displayName = null;// 动态资源名称
    private int threadCount = 0;
    private int threadIndex = 0;
    private String fileName = null;// 文件名
    private String tag = null;// 用来存储下载出错的原因
    private String mimeType = null;
    private boolean finished = false;
    /**
     * -1 means unknown; DownloadManager then asks the server for the size before queuing.
     */
    private int fileSize = -1;// 文件大小
    private HashMap<String, String> headers = null;
    /**
     * Written only by DownloadManager's timer as the previous tick's downloadedLength, so it can
     * lag the live count by up to a second.
     */
    private int currentLength = 0;// 当前已下载完成的文件大小
    /**
     * Live byte count, set through setDownloadedLength.
     */
    private int downloadedLength;
    /**
     * Starts paused, which lets DownloadManager.download start a new task; states 0 to 2 would be
     * turned away.
     */
    private int state = STATE_PAUSED;
    private int speed;

    public DownloadTask(String url, String id, String name, String localPath,
                        String localName) {
        // A null or empty id is replaced with a random UUID string, so every task has an id for
        // callbacks and cancel.
        this.taskId = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
        this.url = url;
        this.displayName = name;
        this.directory = localPath;

        // Keeps only the part after the last slash: "videos/a.mp4" becomes "a.mp4"; a null name
        // stays null.
        this.fileName = localName != null && localName.contains("/")
                ? localName.substring(localName.lastIndexOf("/") + 1)
                : localName;

    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public synchronized void setDownloadedLength(int length) {
        this.downloadedLength = length;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDisplayName() {
        // Falls back to the file name when no display name was given.
        return !TextUtils.isEmpty(displayName) ? displayName : fileName;
    }

    public synchronized int getCurrentLength() {
        return currentLength;
    }

    public String getUrl() {
        return url;
    }

    public int getFileSize() {
        return fileSize;
    }

    public synchronized int getSpeed() {
        return speed;
    }

    public int getState() {
        return state;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getThreadIndex() {
        return threadIndex;
    }

    /**
     * With fileSize still -1, any task flagged finished counts as complete, since even 0
     * downloaded bytes is at least -1.
     */
    public boolean isComplete() {
        return finished && downloadedLength >= fileSize;
    }

    /**
     * Logs the result on every call.
     */
    public boolean isFailed() {
        boolean isFailed = false;
        if (getState() == STATE_FAILED) {
            isFailed = true;
        }
        Log.i(TAG, fileName + " task failed " + isFailed);
        return isFailed;
    }

    @Override
    public String toString() {
        String string = TAG + "[";
        string = string + ("name:" + fileName + "| ");
        string = string + ("size:" + fileSize + "| ");
        string = string + ("isfinished:" + finished + "| ");
        string = string + ("curlen:" + currentLength + "| ");
        string = string + ("uuid:" + taskId + "| ");
        string = string + ("fileDirectory:" + directory + "| ");
        string = string + ("url:" + url);
        string = string + "]";
        return string;
    }

    public void setThreadCount(int count) {
        this.threadCount = count;
    }

    public synchronized void setCurrentLength(int currentLength) {
        this.currentLength = currentLength;
    }

    public synchronized int getDownloadedLength() {
        return downloadedLength;
    }

    public synchronized void setSpeed(int tempSpeed) {
        speed = tempSpeed;
    }

    /**
     * Values outside 0 to 5 are ignored and leave the state unchanged.
     */
    public void setState(int state) {
        if (state == STATE_WAIT || state == STATE_CONNECTING
                || state == STATE_DOWNLOADING || state == STATE_PAUSED)
            this.state = state;
        else if (state == STATE_FINISHED || state == STATE_FAILED)
            this.state = state;
    }

    public void setThreadIndex(int threadIndex) {
        this.threadIndex = threadIndex;
    }

    public String getTag() {
        return tag;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The map is created on first use, so getHeaders returns null until a header is added.
     */
    public void putHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
    }

    /**
     * getSaveDir, isFinished and getTotalSize delegate to getDirectory, isComplete and
     * getFileSize.
     */
    public String getSaveDir() {
        return getDirectory();
    }

    public boolean isFinished() {
        return isComplete();
    }

    public int getTotalSize() {
        return getFileSize();
    }
}
