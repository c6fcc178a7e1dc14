/*
 * Tracks active and finished DownloadTasks and runs each download as a DownloadRunnable on a
 * DownloadExecutor. download prepares the target file and, when needed, the file size on a fresh
 * thread before queuing. The runnable reports back through the shared TaskCallback, which looks
 * tasks up by id, moves completed ones to finishedTasks and notifies listeners after persisting
 * the task with DownloadRecorder. A one-second Timer recomputes each active task's speed and stops
 * itself once no task is waiting, connecting or downloading.
 */
package com.zenvidor.hongyan.android.downloader.core;

import android.util.Log;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.transfer.http.BaseConnection;
import com.zenvidor.hongyan.android.transfer.http.ConnectionException;
import com.zenvidor.hongyan.android.transfer.http.DownloadErrors;
import com.zenvidor.hongyan.android.transfer.http.DownloadRequest;
import com.zenvidor.hongyan.android.transfer.http.HttpConnection;
import com.zenvidor.hongyan.android.transfer.record.DownloadRecorder;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.storage.NetworkChecker;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 动态资源下载管理类
 */
public class DownloadManager {

    private static final String TAG = "d";
    /**
     * Set and cleared only inside the synchronized startTimer and stopTimer, so at most one Timer
     * runs at a time.
     */
    private boolean timerRunning;
    /**
     * Active tasks; changes happen under this manager's lock, and getTasks hands out this live
     * list.
     */
    protected ArrayList<DownloadTask> tasks = null;
    protected ArrayList<DownloadTask> finishedTasks = null;
    /**
     * Copy-on-write so notify loops can iterate while listeners are added or removed on other
     * threads.
     */
    protected CopyOnWriteArrayList<DownloadListener2> listeners = null;
    private Timer timer = null;
    private DownloadExecutor executor = new DownloadExecutor();
    /**
     * Shared by every DownloadRunnable; each event carries a task id that findTask maps back to an
     * active task, possibly null. Listeners get onFailed for every event except a finish whose
     * task is complete.
     */
    private TaskCallback callback = new TaskCallback() {
        @Override
        public void onFailed(String uuid) {
            notifyFailed(null, uuid);
        }

        @Override
        public void onTaskFailed(String uuid) {
            DownloadTask task = findTask(uuid);
            if (task == null)
                Log.i(TAG, "task not found " + uuid);
            else if (task.isFailed())
                Log.i(TAG, task.getDisplayName() + " task failed");
            else {
                Log.i(TAG, task.getDisplayName() + " task not failed");
            }
            notifyFailed(task, uuid);
        }

        @Override
        public void onTaskFinished(String uuid) {
            DownloadTask task = findTask(uuid);
            // isComplete needs both the finished flag and enough downloaded bytes; otherwise, or
            // when the id is no longer active, listeners get onFailed instead.
            if (task != null && task.isComplete()) {
                Log.i(TAG, task.getFileName() + " finished");
                // Removal and insertion happen under the lock so findTask and updateProgress never
                // see the task in both lists or in neither.
                synchronized (DownloadManager.this) {
                    tasks.remove(task);
                    finishedTasks.add(task);
                }
                notifyFinished(task, uuid);
            } else {
                if (task != null)
                    Log.i(TAG, task.getFileName() + " not finished");
                notifyFailed(task, uuid);
            }
        }

        @Override
        public void onTaskStopped(String uuid) {
            DownloadTask task = findTask(uuid);
            notifyFailed(task, uuid);
        }

        @Override
        public void onConnected(String uuid) {
            notifyFailed(null, uuid);
        }

        @Override
        public void onError(int type, String uuid) {
            Log.i(TAG, "onError uuid :" + uuid);
            DownloadTask task = findTask(uuid);
            // Stores the readable error text on the task before notifying, so listeners can read
            // it from the tag.
            if (task != null)
                task.setTag(DownloadErrors.getErrorMessage(type));
            notifyFailed(task, uuid);
        }
    };

    /**
     * Does nothing if already running. The task fires immediately and then every 1000 ms, passing
     * a gap of 1 second to match that period; when updateProgress finds no active task the timer
     * stops itself.
     */
    private synchronized void startTimer() {
        Log.i(TAG, "startTimer --- start");
        if (timerRunning) {
            return;
        }
        TimerTask timerTask = new TimerTask() {
            public void run() {
                if (!updateProgress(1)) {
                    stopTimer();
                }
            }
        };
        timer = new Timer("FileDownloadTimer");
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
        timerRunning = true;
        Log.i(TAG, "startTimer --- end");
    }

    private synchronized void stopTimer() {
        Log.i(TAG, "stopTimer --- start");
        if (!timerRunning)
            return;
        // A cancelled Timer cannot be reused, so it is dropped and startTimer builds a new one.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timerRunning = false;
        Log.i(TAG, "stopTimer --- end");
    }

    public DownloadManager() {
        tasks = new ArrayList<DownloadTask>();
        finishedTasks = new ArrayList<DownloadTask>();
        listeners = new CopyOnWriteArrayList<DownloadListener2>();
    }

    /**
     * 下载开始
     *
     * @param task
     */
    public void download(final DownloadTask task) {
        // An already complete task is not downloaded again; listeners are told and the call ends.
        if (task.isComplete()) {
            notifyFailed(task, task.getTaskId());
            return;
        }
        boolean taskExist = false;
        // Matching is by file name only, so a second task writing to the same name is not added to
        // tasks.
        synchronized (this) {
            for (DownloadTask temp : tasks) {
                if (temp.getFileName().equals(task.getFileName()))
                    taskExist = true;
            }
            if (!taskExist)
                tasks.add(task);
        }
        // States 0 to 2 mean the task is already queued or running, so it is not started a second
        // time.
        if (task.getState() == DownloadTask.STATE_WAIT || task.getState() == DownloadTask.STATE_CONNECTING || task.getState() == DownloadTask.STATE_DOWNLOADING) {
            Log.i(TAG, "task is connecting or downloading " + task);
            notifyFailed(task, task.getTaskId());
            return;
        } else {
            // Marked as waiting before the worker thread starts, so a repeated call for the same
            // task object hits the check above.
            task.setState(DownloadTask.STATE_WAIT);
            // File creation and the size request do disk and network I/O, so they run off the
            // caller's thread; the size is fetched only when it is still zero or negative.
            new Thread(new Runnable() {
                public void run() {
                    File tempFile;
                    try {
                        tempFile = new File(task.getDirectory(), task.getFileName());
                        boolean created = NetworkChecker.createFile(tempFile, true);
                        Log.i(TAG, "create file " + created);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    int fileSize = task.getFileSize();
                    if (fileSize <= 0)
                        fileSize = fetchFileSize(task);
                    Log.i(TAG, "file size: " + fileSize + " byte");
                    DownloadRunnable runnable = new DownloadRunnable(task, callback);
                    runnable.setName(task.getDisplayName());
                    executor.execute(runnable);
                    notifyFailed(task, task.getTaskId());
                }
            }).start();
            startTimer();
        }
    }

    public ArrayList<DownloadTask> getTasks() {
        return tasks;
    }

    public ArrayList<DownloadTask> getFinishedTasks() {
        return finishedTasks;
    }

    /**
     * Searches only active tasks, so a finished task's id returns null; a null uuid also returns
     * null.
     */
    public synchronized DownloadTask findTask(String uuid) {
        for (DownloadTask task : tasks) {
            if (uuid != null && uuid.equals(task.getTaskId()))
                return task;
        }
        return null;
    }

    /**
     * 下载暂停
     */
    public void pause(DownloadTask task) {
        Log.i(TAG, "pauseResouseDownload " + task);
        executor.cancel(task.getTaskId());
        task.setState(DownloadTask.STATE_PAUSED);
        notifyFailed(task, task.getTaskId());
    }

    /**
     * Opens a connection with the task's URL, id and headers and stores the reported content
     * length on the task; a caught exception before that leaves the result at -1.
     */
    private int fetchFileSize(DownloadTask task) {
        Log.i(TAG, "initResourceSize");
        int fileSize = -1;
        try {
            DownloadRequest request = new DownloadRequest(task.getUrl(),
                    task.getTaskId());
            request.setHeaders(task.getHeaders());
            BaseConnection connection = new HttpConnection(
                    request, null);
            connection.setName(ResourceUtils.getString2(R.string.str_file_size));
            fileSize = connection.getConnection().getContentLength();
            task.setFileSize(fileSize);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * A non-null task is persisted through DownloadRecorder before listeners hear of it; a null
     * task skips recording but still notifies.
     */
    private void notifyFinished(DownloadTask task, String uuid) {
        if (task != null) {
            DownloadRecorder.getInstance().update(task);
        }
        Log.e("hhq", "notifytaskcomplete listener size : "+listeners.size());
        for (DownloadListener2 listener : listeners) {
            listener.onFinished(uuid);
        }
    }

    private void notifyFailed(DownloadTask task, String uuid) {
        if (task != null) {
            DownloadRecorder.getInstance().update(task);
        }
        Log.e("dm","listener size : "+listeners.size());
        for (DownloadListener2 listener : listeners) {
            listener.onFailed(uuid);
        }
    }

    /**
     * currentLength holds the byte count from the previous tick, so the difference over gap
     * seconds gives KB/s: 3145728 now minus 2097152 before is 1048576 bytes, and 1048576 / 1024 /
     * 1 = 1024. Inactive tasks get speed 0 and a fresh snapshot so a resumed task does not count
     * old bytes.
     */
    private synchronized boolean updateProgress(int gap) {
        boolean isAnyTasks = false;
        for (DownloadTask task : tasks) {
            if (task.getState() >= 0 && task.getState() <= 2) {
                isAnyTasks = true;
                int currentLength = task.getDownloadedLength();
                int prelen = task.getCurrentLength();
                int kb = currentLength - prelen;
                int speed = kb / 1024 / gap;
                task.setCurrentLength(currentLength);
                task.setSpeed(speed);
            } else {
                task.setSpeed(0);
                task.setCurrentLength(task.getDownloadedLength());
            }
        }
        return isAnyTasks;
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);

    }

    /**
     * Ignores a listener already registered, so each one is notified once per event.
     */
    public void addListener(DownloadListener2 listener) {
        Log.e("hhq","======"+listeners.contains(listener)+"=======");
        if (!listeners.contains(listener))
            listeners.add(listener);

    }


}
