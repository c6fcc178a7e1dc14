package com.zenvidor.hongyan.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * New files in a given folder, and an upload-sized JPEG copy of a picked photo.
 */
public class FileUtils2 {

    private static final int MAX_SIDE = 1280;

    public static File createFile(File dir) {
        return FileUtils.newFile(dir, "IMG_");
    }

    public static File createTempFile(File dir) {
        return FileUtils.newFile(dir, "TMP_");
    }

    /**
     * A JPEG copy of src named upload_<name> in src's folder, scaled down so its longer side is
     * at most 1280 px; null when src is not a readable image.
     */
    public static File prepare(File src) {
        if (src == null || !src.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        File dest = new File(src.getParentFile(), "upload_" + src.getName());
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return dest;
    }

    /** The bitmap scaled to width x height, or null when there is none. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
