package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvidor.hongyan.android.R;

/**
 * Display options of the image loader.
 */
public class ImageOptionsUtils {

    /** Scales each loaded image to width x height px (a tiny size gives a blurred backdrop). */
    public static DisplayImageOptions createOptions(Context context, final int width, final int height) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .preProcessor(bitmap -> Bitmap.createScaledBitmap(bitmap, width, height, true))
                .build();
    }

    /** Cached, with the default header while loading and on failure. */
    public static DisplayImageOptions avatarOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_header)
                .showImageForEmptyUri(R.drawable.default_header)
                .showImageOnFail(R.drawable.default_header)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static DisplayImageOptions getOptions() {
        return avatarOptions();
    }
}
