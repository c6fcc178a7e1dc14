/*
 * Puts a ConcurrentHashMap in front of a FileBackend: writes reach memory at once and disk through
 * one single-thread executor, which also runs asynchronous reads. That executor runs tasks in the
 * order they were submitted, so waiting on the last queued write means every earlier one has
 * finished, and flush relies on this.
 */
package com.zenvidor.hongyan.android.utils.diskcache;

import com.zenvidor.hongyan.android.utils.diskcache.storage.FileBackend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Key to bytes cache: a memory layer over a file backend. Asynchronous writes run one at a time
 * on a background thread; flush() waits for them.
 */
public class CacheStore {

    private final FileBackend backend;
    private final Map<String, byte[]> memory = new ConcurrentHashMap<>();
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Only putAsync sets this; volatile so that flush on another thread sees the latest Future.
     */
    private volatile Future<?> lastWrite;

    public CacheStore(FileBackend backend) {
        this.backend = backend;
    }

    public void put(String key, byte[] data) {
        memory.put(key, data);
        // The disk write still goes through the executor, so it lands after any asynchronous
        // writes already queued; the caller then blocks until it is done, and a failure is only
        // printed.
        Future<?> write = writer.submit(() -> backend.write(key, data));
        try {
            write.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putAsync(final String key, final byte[] data, final CacheCallback callback) {
        memory.put(key, data);
        lastWrite = writer.submit(() -> {
            boolean written = backend.write(key, data);
            if (callback != null) {
                callback.onResult(key, written ? data : null);
            }
        });
    }

    public boolean contains(String key) {
        return memory.containsKey(key) || backend.contains(key);
    }

    public byte[] get(String key) {
        byte[] data = memory.get(key);
        if (data == null) {
            data = backend.read(key);
            if (data != null) {
                memory.put(key, data);
            }
        }
        return data;
    }

    public void getAsync(final String key, final CacheCallback callback) {
        // Runs on the same writer thread, so the callback comes after every write queued before
        // it.
        writer.submit(() -> callback.onResult(key, get(key)));
    }

    /** Waits until the asynchronous writes queued so far are on disk. */
    public void flush() {
        Future<?> write = lastWrite;
        if (write != null) {
            try {
                write.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearMemory() {
        memory.clear();
    }
}
