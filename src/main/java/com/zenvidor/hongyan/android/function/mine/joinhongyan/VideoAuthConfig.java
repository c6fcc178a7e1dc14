package com.zenvidor.hongyan.android.function.mine.joinhongyan;

import com.zenvidor.hongyan.android.common.AppConstants;

/**
 * Where the join flow keeps its authentication video.
 */
public class VideoAuthConfig {
    public static final String recordFilePath = AppConstants.StoragePaths.externalCacheDir + "/join_auth_video.mp4";
}
