// Stand-in for the sppay ("six pay") SDK (com.sppay.pay.LiupayTools). Billing is not rebuilt: every
// payment reports failure, on the main thread as the SDK's callback comes after its pay screen.
package com.sppay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sppay.i.IPayResult;

public class LiupayTools {
    private static final LiupayTools INSTANCE = new LiupayTools();

    public static LiupayTools getInstance() {
        return INSTANCE;
    }

    public void initPay(String merchantId, String key) {
    }

    public void startPay(Activity activity, int payWay, String outTradeNo, int totalFee, String goodsName,
                         String notifyUrl, String attach, final IPayResult result) {
        new Handler(Looper.getMainLooper()).post(() -> result.PayResult(false));
    }
}
