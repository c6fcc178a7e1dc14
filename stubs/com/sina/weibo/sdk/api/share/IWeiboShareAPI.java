// Stand-in for the Weibo SDK's share API: not the vendor's code.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    /**
     * Hands the share to the Weibo app; false when it could not.
     */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /**
     * Shares through Weibo's web sign-in with token, telling listener how the sign-in went.
     */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token,
                        WeiboAuthListener listener);

    /**
     * Passes a share result the Weibo app sent back in intent to handler; false when intent holds
     * none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
