package com.zenvidor.hongyan.android.activity;

import com.zenvidor.hongyan.android.common.RongCloudTokenRequest;

/**
 * The IM token request under the name IActivity uses; see RongCloudTokenRequest.
 */
public class RongTokenRequest extends RongCloudTokenRequest {

    public RongTokenRequest(ResponseListener<String> responseListener) {
        super(responseListener);
    }
}
