/*
 * Resolves uris to file paths, picks folders, creates jpg files named by timestamp and decodes
 * bitmaps from uris. The create methods all go through newFile. Failures are printed and give
 * null, or a file that may not exist, instead of throwing.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the photo flows: where picked images live, new files for camera shots and crops, and
 * reading an image back.
 */
public class FileUtils {

    /** The file path behind a file:// or media content:// uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri, or one with no scheme, is used as a plain path. Any other uri is queried for
        // the media DATA column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // Only the first row is read. An empty cursor, or a missing column that makes
            // getColumnIndexOrThrow throw, gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is also released on the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    /** The app's picture folder, created when missing. */
    public static File getImageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so an internal
        // images folder is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCacheDirectory(Context context) {
        return ImageCropper.getCacheDirectory(context);
    }

    /** A new empty file in the picture folder for a camera shot. */
    public static File createImageFile(Context context) {
        return newFile(getImageDir(context), "IMG_");
    }

    public static File createTempImageFile(Context context) {
        return newFile(getCacheDirectory(context), "TMP_");
    }

    public static File createCropFile(Context context) {
        return newFile(getImageDir(context), "CROP_");
    }

    static File newFile(File dir, String prefix) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is the prefix plus the current milliseconds, for example IMG_12345.jpg. Two
        // calls with the same prefix in the same millisecond get the same file.
        File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        try {
            // The result of createNewFile is ignored and an IOException is only printed, so the
            // returned file may not exist.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static Bitmap decodeBitmap(Uri uri, Context context) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream gives null for data it can't decode, and any exception also gives null.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static Bitmap loadBitmap(Uri uri, Context context) {
        return decodeBitmap(uri, context);
    }
}
