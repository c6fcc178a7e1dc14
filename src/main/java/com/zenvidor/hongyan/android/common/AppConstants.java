/*
 * Holds app-wide constants that are all resolved once, when the class is first loaded: storage
 * paths under the application's external files and cache directories, the WeChat and QQ keys read
 * through ImageCropper, and one shared PrivacyBean. sfApplication.getContext() must already return
 * a usable context at that moment, because the nested StoragePaths initialisers call it directly.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.permission.PrivacyBean;

/**
 * 应用程序常量类
 */
public class AppConstants {

    static {
        ImageCropper.getMetaData("UMENG_CHANNEL");
    }

    /**
     * SD卡存储路径
     */
    public static final class StoragePaths {

        /**
         * Both directory fields are public and non-final, but the final paths below copy their
         * values during class initialisation, so reassigning either field later leaves
         * imageCachePath, dataCachePath, webviewDbPath and accountPath unchanged.
         */
        public static String externalFilesDir = sfApplication.getContext().getExternalFilesDir("hongyan").getAbsolutePath();
        public static String externalCacheDir = sfApplication.getContext().getExternalCacheDir().getAbsolutePath();


        public static final String imageCachePath = externalCacheDir + "/imageCache";

        public static final String dataCachePath = externalCacheDir + "/dataCache";

        public static final String webviewDbPath = externalCacheDir + "/webviewDB";

        /**
         * Only this path ends with a slash, so callers append a file name directly, while the
         * cache paths need a separator added.
         */
        public static final String accountPath = externalFilesDir + "/account/";

        static {
            String mediaCachePath = externalFilesDir + "/download/StartUpMedia/";
            String logPath = externalFilesDir + "/log";
            String screenshotPath = externalFilesDir + "/screenshot";
        }
    }

    /**
     * Read once at class load; the value is fixed for the life of the process.
     */
    public static final String wxAppId = ImageCropper.getMetaDataString("WX_APP_ID");

    public static final String wxAppSecret = ImageCropper.getMetaDataString("WX_APP_SECRET");

    /**
     * 腾讯qq参数
     */
    public static final String qqAppId = "" + ImageCropper.getMetaData("QQ_APP_ID");

    static {
        ImageCropper.getMetaDataString("QQ_APP_SECRET");
    }

    /**
     * Single mutable instance shared by every user of AppConstants.
     */
    public static PrivacyBean privacyBean = new PrivacyBean();
}
