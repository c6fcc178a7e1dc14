package com.zenvidor.hongyan.android.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Static image display helpers over the app's image loader (utils.image.ImageLoader).
 */
public class ImageLoader {

    private static com.zenvidor.hongyan.android.utils.image.ImageLoader loader() {
        return com.zenvidor.hongyan.android.utils.image.ImageLoader.getInstance();
    }

    public static void displayImage(String url, ImageView imageView) {
        loader().displayImage(url, imageView);
    }

    public static void loadImage(String url, ImageView imageView) {
        displayImage(url, imageView);
    }

    public static void load(String url, ImageView imageView) {
        displayImage(url, imageView);
    }

    /** A local file uri, not cached, so a file rewritten under the same path shows anew. */
    public static void displayLocalImage(String uri, ImageView imageView) {
        loader().displayImageWithOptions(uri, imageView, new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build());
    }

    /**
     * A gift picture; the view remembers the gift id it shows, so rebinding the same gift does
     * not load it again.
     */
    public static void loadGiftImage(String url, final ImageView imageView, final int giftId) {
        Object shown = imageView.getTag(R.id.tag_gift_id);
        if (shown instanceof Integer && (Integer) shown == giftId) {
            return;
        }
        imageView.setTag(R.id.tag_gift_id, null);
        loader().displayImageWithListener(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setTag(R.id.tag_gift_id, giftId);
            }
        });
    }

    public static void loadImage(String url, ImageView imageView, int giftId) {
        loadGiftImage(url, imageView, giftId);
    }

    public static void display(String url, ImageView imageView, int giftId) {
        loadGiftImage(url, imageView, giftId);
    }

    public static DisplayImageOptions getDefaultOptions() {
        return ImageOptionsUtils.avatarOptions();
    }
}
