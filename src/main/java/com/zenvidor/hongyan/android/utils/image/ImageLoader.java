/*
 * Wraps the Universal Image Loader singleton behind an app-level singleton. init configures the
 * library once with shared default display options, a disk cache directory and thread settings,
 * then keeps the library instance in a field. The display and load methods pass a URI, a target
 * view and optional options or a listener to that instance, so init must run before the
 * field-backed ones. Some paths attach a shared listener that changes the view's scale type as a
 * load starts, fails or completes, and stop halts the library's work.
 */
package com.zenvidor.hongyan.android.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.utils.ImageOptionsUtils;

import java.io.File;

public class ImageLoader {

    /**
     * Returns the single instance, which the holder class creates lazily on first access; JVM
     * class initialisation keeps this thread-safe without locking.
     */
    public static ImageLoader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * cacheSize becomes the memory cache size. A null or empty cacheDir falls back to an
     * imageCache folder under the app's external files path. Must run before any method that uses
     * the imageLoader field.
     */
    public void init(Context context, int defaultImageRes, int cacheSize, String cacheDir) {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // The same resource is shown while loading, for an empty URI and on failure.
        optionsBuilder.showImageOnLoading(defaultImageRes);
        optionsBuilder.showImageForEmptyUri(defaultImageRes);
        optionsBuilder.showImageOnFail(defaultImageRes);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        DisplayImageOptions maleDisplayOptions = optionsBuilder.build();
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = AppConstants.StoragePaths.externalFilesDir + "/imageCache";
        }

        File cacheDirectory = new File(cacheDir);
        // mkdirs also creates missing parent folders before the disk cache is built on this
        // directory.
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext());
        builder.threadPoolSize(5);
        builder.threadPriority(Thread.NORM_PRIORITY);
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(80 * 1024 * 1024);
        builder.diskCache(new UnlimitedDiskCache(cacheDirectory));
        builder.memoryCacheSize(cacheSize);
        // LIFO runs the most recently queued load task first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(maleDisplayOptions);

        ImageLoaderConfiguration configuration = builder.build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration);
        // Kept for the other display methods, which would dereference null until this line has
        // run.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    private static class SingletonHolder {
        public static final ImageLoader instance = new ImageLoader();
    }

    private ImageLoader() {
    }

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    public void displayImageDefault(final String path, final ImageView imageView) {
        // Calls the library singleton directly rather than the field, and attaches loadingListener
        // so the scale type follows the load state; the defaults set in init apply.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, imageView, loadingListener);
    }

    public void displayImage(final String path, final ImageView imageView) {
        imageLoader.displayImage(path, imageView);
    }

    public void displayImageWithOptions(final String path, final ImageView imageView,
                                        DisplayImageOptions options) {
        imageLoader.displayImage(path, imageView, options);
    }

    public void displayImage(final String path, final ImageView imageView, DisplayImageOptions options) {
        displayImageWithOptions(path, imageView, options);
    }

    public void displayFile(File file, final ImageView imageView, DisplayImageOptions imageOptions) {
        String uri = "file://" + file.getAbsolutePath();
        imageLoader.displayImage(uri, imageView, imageOptions, loadingListener);
    }

    public void displayImageWithListener(final String path, final ImageView imageView,
                                         ImageLoadingListener listener) {
        imageLoader.displayImage(path, imageView, listener);
    }

    public void displaySized(String url, ImageView imageView, int width, int height) {
        // Options are built per call from the view's context and the requested width and height.
        imageLoader.displayImage(url, imageView, ImageOptionsUtils.createOptions(imageView.getContext(), width, height));
    }

    public void loadImage(String url, ImageLoadingListener loadListener) {
        // Loads a bitmap with no target view, so the result reaches only loadListener.
        imageLoader.loadImage(url, loadListener);
    }

    // Shows small placeholders centered and loaded images center-cropped
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {

        // A cancelled load leaves whatever scale type onLoadingStarted already set.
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
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
        // The null check lets stop be called before init without effect.
        if (imageLoader != null) {
            imageLoader.stop();
        }
    }

}
