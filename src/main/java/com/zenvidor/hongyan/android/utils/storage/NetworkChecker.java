package com.zenvidor.hongyan.android.utils.storage;

import android.content.Context;
import android.os.Environment;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;

import java.io.File;
import java.io.IOException;

/**
 * Despite its name mostly a file helper: folders, files and the download folder; and whether the
 * network is up.
 */
public class NetworkChecker {

    public static boolean isNetworkAvailable() {
        return NetworkUtils2.isNetworkAvailable(sfApplication.getContext());
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Creates the file when missing, and its folders first when createParents is set; true when
     * this call created it.
     */
    public static boolean createFile(File file, boolean createParents) throws IOException {
        if (createParents && file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file.createNewFile();
    }

    public static boolean ensureFile(File file, boolean createParents) throws IOException {
        return createFile(file, createParents);
    }

    /** The app's download folder, without a trailing separator. */
    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        return dir.getAbsolutePath();
    }
}
