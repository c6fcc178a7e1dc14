/*
 * Holds two app-wide executors made with the class: a cached pool for short background tasks and a
 * scheduled pool for delayed or periodic ones.
 */
package com.zenvidor.hongyan.android.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Shared background executors of the app.
 */
public class ThreadManager {

    private static final ThreadManager instance = new ThreadManager();

    /**
     * Creates threads as needed and reuses idle ones, so there is no fixed limit on tasks running
     * at once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Runs at most two scheduled tasks at a time; others wait until a thread is free.
     */
    private final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(2);

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }
}
