/*
 * Builds absolute request URLs by prefixing a path with one of four base addresses kept in static
 * fields. A static initializer sets the bases once, when the class is first used: the product ID
 * can move three of them to an alternate host, and the system property, when set, then replaces
 * all four.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.ImageCropper;

public class ApiUrls {
    private static String apiBase = "http://api.example/";
    private static String webBase = "http://mobile.example/";
    private static String rawApiBase = "http://api.example/";
    private static String beautyBase = "http://api.example/beauty/";

    static {
        int productId = ImageCropper.getInt("PRODUCT_ID");
        // Products 85 and 88 move every base except the web one. Any other ID keeps the defaults.
        switch (productId) {
            case 85:
            case 88:
                apiBase = "http://api-alt.example/";
                beautyBase = "http://api-alt.example/beauty/";
                rawApiBase = "http://api-alt.example/";
                break;
            default:
                break;
        }

        String USERGOLD_URL = apiBase + "usergold";
        // Points every base at another server (ending in "/"), e.g. the stand-in server of tests.
        String host = System.getProperty("hongyan.apiHost");
        // This runs after the product switch, so the property wins over it.
        if (host != null) {
            apiBase = host;
            rawApiBase = host;
            beautyBase = host + "beauty/";
            webBase = host + "web/";
        }
    }

    public static String beautyUrl(String path) {
        return beautyBase + path;
    }

    public static String apiUrl(String path) {
        return apiBase + path;
    }

    public static String webUrl(String path) {
        return webBase + path;
    }

    public static String rawApiUrl(String path) {
        return rawApiBase + path;
    }

    /**
     * The base is chosen again on every call from the current account's role.
     */
    public static String userUrl(String path) {
        return AccountManager.getInstance().isUserRole() ? apiUrl(path) : beautyUrl(path);
    }

    /**
     * For example, "a.jpg" with w 120 and h 80 gives "a.jpg?imageView/2/1/w/120/h/80".
     */
    public static String thumbnailUrl(String url, int w, int h) {
        return url + "?imageView/2/1/w/" + w + "/h/" + h;
    }
}
