// Stand-in for the WeChat SDK's API: not the vendor's code.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * The API level of the installed WeChat app, 0 when there is none.
     */
    int getWXAppSupportAPI();

    /**
     * Hands the request (sign-in, share or pay) to the WeChat app; false when it could not.
     */
    boolean sendReq(BaseReq req);
}
