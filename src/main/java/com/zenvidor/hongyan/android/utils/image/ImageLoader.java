package com.zenvidor.hongyan.android.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import b.i.a.b.c_2;
import b.i.a.b.d_2;
import b.i.a.b.e_2;
import b.i.a.b.j.g_2;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.utils.ImageOptionsUtils;

import java.io.File;

public class ImageLoader {

    public static ImageLoader getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context, int defaultImageRes, int cacheSize, String cacheDir) {
        c_2.a_2 optionsBuilder = new c_2.a_2();
        optionsBuilder.c(defaultImageRes);
        optionsBuilder.a(defaultImageRes);
        optionsBuilder.b(defaultImageRes);
        optionsBuilder.a(true);
        optionsBuilder.b(true);
        optionsBuilder.c(true);
        c_2 maleDisplayOptions = optionsBuilder.a();
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = AppConstants.StoragePaths.externalFilesDir + "/imageCache";
        }

        File cacheDirectory = new File(cacheDir);
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }

        e_2.a_2 builder = new e_2.a_2(context.getApplicationContext());
        builder.d(5);
        builder.c(5);
        builder.a(new b.i.a.a.a.c.c_2());
        builder.a(80 * 1024 * 1024);
        builder.a(new b.i.a.a.a.b.b_2(cacheDirectory));
        builder.b(cacheSize);
        builder.a(g_2.LIFO);
        builder.a(maleDisplayOptions);

        e_2 configuration = builder.a();
        d_2.c().a(configuration);
        imageLoader = d_2.c();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
    }

    private static class SingletonHolder {
        public static final ImageLoader instance = new ImageLoader();
    }

    private ImageLoader() {
    }

    private d_2 imageLoader;

    public void displayImageDefault(final String path, final ImageView imageView) {
        d_2.c().a(path, imageView, loadingListener);
    }

    public void displayImage(final String path, final ImageView imageView) {
        imageLoader.a(path, imageView);
    }

    public void displayImageWithOptions(final String path, final ImageView imageView,
                                        c_2 options) {
        imageLoader.a(path, imageView, options);
    }

    public void displayImage(final String path, final ImageView imageView, c_2 options) {
        displayImageWithOptions(path, imageView, options);
    }

    public void displayFile(File file, final ImageView imageView, c_2 imageOptions) {
        String uri = "file://" + file.getAbsolutePath();
        imageLoader.a(uri, imageView, imageOptions, loadingListener);
    }

    public void displayImageWithListener(final String path, final ImageView imageView,
                                         ImageLoadingListener listener) {
        imageLoader.a(path, imageView, listener);
    }

    public void displaySized(String url, ImageView imageView, int width, int height) {
        imageLoader.a(url, imageView, ImageOptionsUtils.createOptions(imageView.getContext(), width, height));
    }

    public void loadImage(String url, ImageLoadingListener loadListener) {
        imageLoader.a(url, loadListener);
    }

    // Shows small placeholders centered and loaded images center-cropped
    private b.i.a.b.o.a_2 loadingListener = new b.i.a.b.o.a_2() {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        @Override
        public void a(String imageUri, View view, b.i.a.b.j.b_2 failReason) {
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
            }
        }
    };

    public void stop() {
        if (imageLoader != null) {
            imageLoader.a();
        }
    }

}
