package com.zenvidor.hongyan.android.function.plugin.bean;

import com.zenvidor.hongyan.android.function.mine.bean.AppVersionBean;

/**
 * The latest app version info loaded in this process, or null before the first load.
 */
public class AppVersionHolder {

    private static AppVersionBean appVersion;

    public static AppVersionBean getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(AppVersionBean version) {
        appVersion = version;
    }
}
