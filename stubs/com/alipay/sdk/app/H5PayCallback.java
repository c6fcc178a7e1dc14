// Stand-in for the Alipay SDK's H5 pay callback (com.alipay.sdk.app.H5PayCallback).
package com.alipay.sdk.app;

public interface H5PayCallback {
    void onPayResult(com.alipay.sdk.j.a_2 result);
}
