/*
 * Maps the three download error codes to text from string resources. Any other code, including 0,
 * gets the unknown-error text.
 */
package com.zenvidor.hongyan.android.transfer.http;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

/**
 * Download error types and their readable reasons.
 */
public class DownloadErrors {

    /**
     * Each code has its own case in getErrorMessage. A new code needs a case of its own or it
     * reads as unknown.
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_FILE = 3;

    public static String getErrorMessage(int type) {
        switch (type) {
            case ERROR_NETWORK:
                return ResourceUtils.getString2(R.string.str_download_error_network);
            case ERROR_SERVER:
                return ResourceUtils.getString2(R.string.str_download_error_server);
            case ERROR_FILE:
                return ResourceUtils.getString2(R.string.str_download_error_file);
            default:
                return ResourceUtils.getString2(R.string.str_download_error_unknown);
        }
    }
}
