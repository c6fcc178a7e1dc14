package com.zenvidor.hongyan.android.utils.image;

/**
 * The app's {@link ImageLoader} under the name some screens use.
 */
public class ImageLoadManager {

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }
}
