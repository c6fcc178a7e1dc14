// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). Billing is not rebuilt: no
// Alipay app or service is reached, so every payment ends as cancelled by the user (status 6001)
// and no H5 pay URL is taken over.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * @return the SDK's result text, here always "user cancelled"
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    /**
     * @return false: the URL is not an Alipay payment this stand-in handles, so the page loads
     * as it is and the callback is never called
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        return false;
    }
}
