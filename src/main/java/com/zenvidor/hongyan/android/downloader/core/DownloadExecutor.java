/*
 * Runs download runnables on a lazily created thread pool and can withdraw a still-queued runnable
 * by its task id.
 */
package com.zenvidor.hongyan.android.downloader.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class DownloadExecutor {
    private final String TAG = DownloadExecutor.class.getSimpleName();
    private ThreadPoolExecutor executor;

    public synchronized void execute(Runnable command) {
        // Built on first use and rebuilt after shutdown. With one core thread and a fair queue of
        // 100, extra threads up to five start only once the queue is full; past that the oldest
        // queued runnable is dropped.
        if (executor == null || executor.isShutdown()) {
            final int core = 1;
            final int max = 5;
            executor = new ThreadPoolExecutor(core, max, 60, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(100, true),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        executor.execute(command);
        Log.v(TAG, "start ...... ");
        Log.v(TAG, command.toString());
    }

    /**
     * Only queued work is searched, so a running download is unaffected; every queued item must be
     * a DownloadRunnable, and only the first match is removed.
     */
    public synchronized void cancel(String uuid) {
        if (TextUtils.isEmpty(uuid) || executor==null)
            return;
        for (Runnable r : executor.getQueue()) {
            if (uuid.equals(((DownloadRunnable) r).getTask().getTaskId())) {
                executor.remove(r);
                Log.v(TAG, "remove ...... ");
                Log.v(TAG, r.toString());
                return;
            }
        }

    }
}
