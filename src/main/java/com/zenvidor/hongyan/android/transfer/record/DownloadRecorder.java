/*
 * Stores DownloadTask objects with Java serialization, one file per url, in a download_records
 * folder under the app's internal files directory. update overwrites the file, get reads it back
 * and remove deletes it; all three synchronize on the single instance. Failures are printed and
 * swallowed, and get returns null when it fails.
 */
package com.zenvidor.hongyan.android.transfer.record;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.downloader.core.DownloadTask;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the last known state of each download task, one serialized file per url under the app's
 * files folder, so a download survives a restart.
 */
public class DownloadRecorder {

    private static final DownloadRecorder instance = new DownloadRecorder();

    public static DownloadRecorder getInstance() {
        return instance;
    }

    private File recordFile(String url) {
        File dir = new File(sfApplication.getContext().getFilesDir(), "download_records");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The MD5 of the url gives a fixed-length file name, so the same url always maps to the
        // same record.
        return new File(dir, CryptoUtils.md5(url));
    }

    public synchronized void update(DownloadTask task) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(recordFile(task.getUrl())))) {
            out.writeObject(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The recorded task of the url, or null. */
    public synchronized DownloadTask get(String url) {
        File file = recordFile(url);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A failed read or cast falls into the catch and returns null, the same result as a
            // missing record.
            return (DownloadTask) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void remove(DownloadTask task) {
        recordFile(task.getUrl()).delete();
    }
}
