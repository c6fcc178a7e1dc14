/*
 * Maps each key to a file in one folder, named by the hex MD5 of the key, so any key text becomes
 * a 32-character file name. Reads give null and writes give false on I/O errors instead of
 * throwing.
 */
package com.zenvidor.hongyan.android.utils.diskcache.storage;

import com.zenvidor.hongyan.android.utils.network.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cache entries as files in one folder, named by the MD5 of their key.
 */
public class FileBackend {

    private final File dir;

    public FileBackend(String path) {
        this.dir = new File(path);
    }

    private File file(String key) {
        return new File(dir, CryptoUtils.md5(key));
    }

    public boolean contains(String key) {
        return file(key).exists();
    }

    public byte[] read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        // The whole file goes into one array sized from its length; the loop repeats because a
        // single read may return fewer bytes than asked.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean write(String key, byte[] data) {
        if (!dir.exists()) {
            // The folder is created on the first write, so a backend can be built before the
            // folder exists.
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
