// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). Billing is not rebuilt: no
// Alipay app or service is reached, so every app payment ends as cancelled by the user (status
// 6001), and an Alipay H5 pay page (an alipay.com URL) is taken over and reported back as left
// unpaid; the caller then asks its server how the order stands.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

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
     * @return whether the URL is an Alipay H5 payment, which the SDK takes over; its callback then
     * comes on the main thread once the (here not rebuilt) Alipay flow has ended
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        String host = Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onPayResult(new com.alipay.sdk.j.a_2()));
        return true;
    }
}
